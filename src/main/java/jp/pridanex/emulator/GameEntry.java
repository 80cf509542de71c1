/*
 * Mutable library record for one game. Name, path and cover come from the constructor,
 * applyTitleInfo fills in the title metadata later, and putInto writes the launch extras.
 */
package jp.pridanex.emulator;

import android.content.Intent;

import java.util.UUID;

public final class GameEntry {
    public long lastPlayed;
    public long timestamp;
    public String launchModule = "";
    /**
     * Random for each instance; displayId returns it while titleId is 0.
     */
    public String uuid = UUID.randomUUID().toString();
    public String name;
    public String path;
    public String format;
    public int titleId;
    public int version;
    public int baseVersion;
    public int mediaId;
    public int discNumber;
    public int mediaType;
    public int discTotal;
    /** The title's compatibility value as the native core reports it. */
    public int compatibility;

    public boolean hidden;

    public boolean loaded;

    public GameEntry(String name, String path, String format) {
        this.name = name;
        this.path = path;
        this.format = format;
    }

    public final Intent putInto(Intent intent) {
        return intent.putExtra("game_path", path)
                .putExtra("game_name", name)
                .putExtra("title_id", titleId)
                .putExtra("version", version)
                .putExtra("disc", discTotal > 1 ? discNumber : 0);
    }

    /**
     * info needs at least six entries, in the order titleId, mediaId, version, baseVersion, disc
     * number, disc total. A shorter array throws after some fields are already assigned and before
     * loaded is set.
     */
    public final void applyTitleInfo(int[] info, long lastModified) {
        titleId = info[0];
        mediaId = info[1];
        version = info[2];
        baseVersion = info[3];
        discNumber = info[4];
        discTotal = info[5];
        timestamp = lastModified;
        loaded = true;
    }

    public final String displayId() {
        // titleId 1234 with version 5 gives "1234:5", both numbers in decimal.
        return titleId == 0 ? uuid : titleId + ":" + version;
    }
}
