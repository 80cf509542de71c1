/*
 * Given a destination File, asks the BackupActivity to write a zip export to it, passing
 * includeAll through; any IOException from the export reaches the caller.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.io.IOException;

public final class BackupZipConsumer implements ThrowingConsumer {
    public final BackupActivity activity;
    public final boolean includeAll;

    public BackupZipConsumer(BackupActivity activity, boolean includeAll) {
        this.activity = activity;
        this.includeAll = includeAll;
    }

    @Override
    public void accept(Object value) throws IOException {
        File destination = (File) value;
        activity.createExport(destination, "application/zip", includeAll);
    }
}
