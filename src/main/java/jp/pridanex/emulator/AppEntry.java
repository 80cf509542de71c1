/*
 * An installed app offered as the picture-in-picture app (EmulatorUtils lists them from the
 * launcher entries): its package name and label, how its activities relate to picture-in-picture
 * (kind: 1 an activity supports it or the app can be launched for it, 2 none supports it, 3 not
 * known, the package could not be read) and whether a launch intent could be built for it.
 */
package jp.pridanex.emulator;

public final class AppEntry {
    public final String packageName;
    public final String label;
    public final int kind;
    public final boolean launchable;

    public AppEntry(String packageName, String label, int kind, boolean launchable) {
        this.packageName = packageName;
        this.label = label;
        this.kind = kind;
        this.launchable = launchable;
    }
}
