/*
 * Runs one step of the SAF launch flow for a FileLockHandle, chosen by kind. Kinds 0 and 2 release
 * the handle's lease through ArchiveUtils. Kind 1 gives the handle to the activity and starts
 * loading its data file. If the activity can no longer use it, kind 1 schedules a kind 2 release
 * on the common pool instead. Any other kind checks for a ".claimed" marker file to choose between
 * releasing the lease and closing the handle.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.util.concurrent.CompletableFuture;

public final class LaunchRunnable implements Runnable {
    public final int kind;
    public final SafLaunchActivity activity;
    public final FileLockHandle document;

    public LaunchRunnable(SafLaunchActivity activity, FileLockHandle document, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.document = document;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FileLockHandle document = this.document;
        SafLaunchActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                ArchiveUtils.releaseLease(activity, document);
                return;
            case 1:
                // The session is stored before the usability check, so the activity holds the
                // handle even when the load is skipped.
                activity.session = document;
                if (activity.isUsable()) {
                    String path = document.dataFile.getAbsolutePath();
                    // isUsable is checked again just before the path is stored. If it now returns
                    // false, nothing is stored and no release is scheduled.
                    if (activity.isUsable()) {
                        activity.contentPath = path;
                        activity.startLoadIfReady();
                    }
                    return;
                }
                // The release runs off the current thread through CompletableFuture.runAsync.
                CompletableFuture.runAsync(new LaunchRunnable(activity, document, 2));
                return;
            case 2:
                ArchiveUtils.releaseLease(activity, document);
                return;
            default:
                // The marker sits inside the handle's lockFile directory. It decides between
                // releaseLease and a plain close.
                if (new File(document.lockFile, ".claimed").isFile()) {
                    ArchiveUtils.releaseLease(activity, document);
                } else {
                    document.close();
                }
                return;
        }
    }
}
