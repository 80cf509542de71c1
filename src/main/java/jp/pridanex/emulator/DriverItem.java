/*
 * Immutable driver record that adds an update permission, a version code, a minimum version and a
 * url to the timestamp, id and label kept by the parent pair.
 */
package jp.pridanex.emulator;

public final class DriverItem extends TimestampedPair {
    public final boolean allowsUpdates;
    public final int minVersion;
    public final String url;
    public final int versionCode;

    public DriverItem(String id, String label, long timestamp, boolean allowsUpdates, int versionCode, int minVersion, String url) {
        super(timestamp, id, label);
        this.allowsUpdates = allowsUpdates;
        this.versionCode = versionCode;
        this.minVersion = minVersion;
        this.url = url;
    }
}
