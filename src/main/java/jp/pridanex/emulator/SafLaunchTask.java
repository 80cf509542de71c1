/*
 * Launches a game picked through the storage access framework, in two stages chosen by mode. Mode
 * 0 either asks the user to confirm staging a source that has no local file and is not pinned, or
 * passes a usable path straight to the activity and starts loading. Any other mode stages the
 * source, swaps the staged file's lock for a shared one while holding a lock on the files
 * directory, and reports success or failure back through runOnUiThread. Dialog listeners on the
 * activity take the user's choice to the next step.
 */
package jp.pridanex.emulator;

import android.text.format.Formatter;

import java.io.File;

public final class SafLaunchTask implements Runnable {
    public final int mode;
    public final SafLaunchActivity activity;
    public final FileEntry2 entry;

    public SafLaunchTask(SafLaunchActivity safLaunchActivity, FileEntry2 fileEntry2, int mode) {
        this.mode = mode;
        this.activity = safLaunchActivity;
        this.entry = fileEntry2;
    }

    @Override
    public final void run() {
        SafLaunchActivity safLaunchActivity = this.activity;
        FileEntry2 fileEntry2 = this.entry;
        switch (this.mode) {
            case 0:
                // The activity is checked before any dialog is shown, so nothing opens on a screen
                // that can no longer use it.
                if (safLaunchActivity.isUsable()) {
                    boolean pinned = fileEntry2.pinned;
                    File file = fileEntry2.file;
                    if (file == null && !pinned) {
                        // The source has to be staged first; ask before copying it.
                        new DialogBuilder(safLaunchActivity).setTitle(2131559252)
                                .setMessage(safLaunchActivity.getString(fileEntry2.isArchive ? 2131559253 : 2131559248,
                                        Formatter.formatFileSize(safLaunchActivity, fileEntry2.size), Integer.valueOf(fileEntry2.parts.size())))
                                .setPositiveButton(2131559249, new DialogClickListener4(25, safLaunchActivity, fileEntry2))
                                .setNegativeButton(android.R.string.cancel, new StagingCancelListener(safLaunchActivity, 0))
                                .setOnCancelListener(new StagingCancelListener(safLaunchActivity, 1)).show();
                    } else {
                        if (file == null && !pinned) {
                            throw new IllegalStateException("Source needs explicit staging");
                        }
                        // A pinned entry is passed as its URI string; otherwise the local file's
                        // absolute path is used.
                        String absolutePath = pinned ? fileEntry2.uri.toString() : file.getAbsolutePath();
                        // Usability is checked again before contentPath is written, so a screen
                        // that is no longer usable starts no load.
                        if (safLaunchActivity.isUsable()) {
                            safLaunchActivity.contentPath = absolutePath;
                            safLaunchActivity.startLoadIfReady();
                        }
                    }
                }
                return;
            default:
                try {
                    // The activity's cancelState is passed in so staging can be stopped from the
                    // screen; progress goes through SessionCallbacks.
                    FileLockHandle staged = ArchiveUtils.stagePlan(safLaunchActivity, fileEntry2, safLaunchActivity.cancelState, new SessionCallbacks(safLaunchActivity));
                    try {
                        // The directory lock is held for the whole release and relock, and
                        // try-with-resources frees it even when relocking throws.
                        try (ResourceLock resourceLock = new ResourceLock(safLaunchActivity.getFilesDir())) {
                            // Replace the held file lock with a shared one.
                            staged.lock.release();
                            // The shared lock covers the whole file, from 0 to Long.MAX_VALUE.
                            staged.lock = staged.channel.lock(0L, Long.MAX_VALUE, true);
                        }
                    } catch (Exception e) {
                        // If the swap fails, the staging lease is given back before rethrowing,
                        // and the outer catch then reports the error.
                        ArchiveUtils.releaseLease(safLaunchActivity, staged);
                        throw e;
                    }
                    // The result goes to the UI thread, where LaunchRunnable mode 1 takes over the
                    // staged source.
                    safLaunchActivity.runOnUiThread(new LaunchRunnable(safLaunchActivity, staged, 1));
                } catch (Exception e) {
                    safLaunchActivity.runOnUiThread(new SafErrorRunnable(safLaunchActivity, e, 1));
                }
                return;
        }
    }
}
