/*
 * What the legacy-data import found or did: the profiles directory it worked on, whether it
 * succeeded, whether it was only a dry run, how many items it looked at and how many it moved,
 * the config file it points at, and the preview of the legacy touch layouts (null when there is
 * none).
 */
package jp.pridanex.emulator;

import java.io.File;

public final class MigrationResult {
    public final File profilesDir;
    public final boolean succeeded;
    public final boolean dryRun;
    public final int total;
    public final int migrated;
    public final File file;
    public final PreviewData summary;

    public MigrationResult(File profilesDir, boolean succeeded, boolean dryRun, int total, int migrated,
                           File file, PreviewData summary) {
        this.profilesDir = profilesDir;
        this.succeeded = succeeded;
        this.dryRun = dryRun;
        this.total = total;
        this.migrated = migrated;
        this.file = file;
        this.summary = summary;
    }
}
