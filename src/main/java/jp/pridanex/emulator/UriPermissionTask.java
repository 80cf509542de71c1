/*
 * Runs one of two background steps for a folder picked during initial setup, chosen by kind. Kind
 * 0 takes a persistable read grant on the tree URI, stores it as the pending folder and returns
 * the URI. Any other kind scans the URI for games, watching the activity's shared cancel flag, and
 * returns the items found.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Setup tasks for a picked folder: persisting read access to it and recording it as pending,
 * or scanning it.
 */
public final class UriPermissionTask implements IoTask2 {
    public final int kind;
    public final InitialSetupActivity activity;
    public final Uri uri;

    public UriPermissionTask(InitialSetupActivity activity, Uri uri, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final Object call() throws IOException {
        switch (kind) {
            case 0: {
                InitialSetupActivity activity = this.activity;
                Uri uri = this.uri;
                // If taking the grant throws, setPendingTree is never reached, so the URI is not
                // recorded as pending.
                activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.storageHelper.setPendingTree(uri.toString());
                return uri;
            }
            default: {
                InitialSetupActivity activity = this.activity;
                Uri uri = this.uri;
                // On failure the pending folder is cleared, unless the activity is already gone.
                try {
                    ArrayList items = GameLibrary.scanGameUris(activity.appContext, uri, activity.cancelled, new ScanCallback(8));
                    // A scan that returns after cancellation still counts as a failure, so the
                    // catch below clears the pending folder.
                    if (activity.cancelled.get()) {
                        throw new UiIoException(R.string.library_loading_cancelled);
                    }
                    return items;
                } catch (Exception e) {
                    if (!activity.destroyed) {
                        try {
                            activity.storageHelper.setPendingTree("");
                        } catch (IOException cleanupError) {
                            e.addSuppressed(cleanupError);
                        }
                    }
                    // The original error is rethrown; a cleanup failure travels only as a
                    // suppressed exception attached to it.
                    throw e;
                }
            }
        }
    }
}
