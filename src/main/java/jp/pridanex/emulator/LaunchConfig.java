/*
 * Immutable bundle of the values one launch needs: display name, serial, version, hash, locale,
 * the data, cache and save directories, and whether the game is disc based. Every field is set
 * once in the constructor.
 */
package jp.pridanex.emulator;

import java.io.File;

public final class LaunchConfig {
    public final String displayName;

    public final String serial;

    public final String version;

    public final File dataDir;

    public final File cacheDir;

    public final String hash;

    public final File saveDir;

    public final String locale;

    public final boolean isDiscBased;

    /**
     * Arguments are stored as given, with no null or existence checks on the directories.
     */
    public LaunchConfig(String displayName, String serial, String version, File dataDir, File cacheDir, String hash, File saveDir, String locale, boolean isDiscBased) {
        this.displayName = displayName;
        this.serial = serial;
        this.version = version;
        this.dataDir = dataDir;
        this.cacheDir = cacheDir;
        this.hash = hash;
        this.saveDir = saveDir;
        this.locale = locale;
        this.isDiscBased = isDiscBased;
    }

}
