/*
 * Holds enabled and locked flags with title, subtitle and detail text. A null title or subtitle
 * becomes an empty string.
 */
package jp.pridanex.emulator;

public final class SessionOptions {
    public final boolean isEnabled;
    public final boolean isLocked;
    public final String title;
    public final String subtitle;
    public final String detail;

    public SessionOptions(boolean isEnabled, boolean isLocked, String title, String subtitle) {
        // The four-argument form sets detail to an empty string.
        this(isEnabled, isLocked, title, subtitle, "");
    }

    public SessionOptions(boolean isEnabled, boolean isLocked, String title, String subtitle, String detail) {
        this.isEnabled = isEnabled;
        this.isLocked = isLocked;
        this.title = title == null ? "" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
        // Unlike title and subtitle, detail is stored exactly as given.
        this.detail = detail;
    }
}
