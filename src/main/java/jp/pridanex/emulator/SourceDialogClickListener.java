/*
 * Handles clicks in GameSourcesActivity's folder dialogs, and the mode fixed at construction
 * chooses the behavior. Mode 0 takes a folder off the auto-scan exclusion set. Mode 1 dispatches
 * the per-folder menu by item index. Any other mode removes the folder from the source list. Every
 * preference edit happens while holding SourceStore.LOCK and is followed by activity.refresh(), so
 * the list shows the new state.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

import java.util.HashSet;

public final class SourceDialogClickListener implements DialogInterface.OnClickListener {
    public final GameSourcesActivity activity;
    public final String folderPath;
    public final int mode;

    public SourceDialogClickListener(GameSourcesActivity activity, String folderPath, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.folderPath = folderPath;
    }

    @Override
    public final void onClick(DialogInterface ignored, int which) {
        switch (mode) {
            case 0: {
                var activity = this.activity;
                var folderPath = this.folderPath;
                CredentialStore store = activity.sourceStore;
                synchronized (CredentialStore.lock) {
                    // The read, the change and the write-back all happen under one lock, so no
                    // other holder of LOCK can write this key between them and lose the edit.
                    HashSet excluded = store.getStringSetCopy("auto_scan_excluded");
                    excluded.remove(folderPath);
                    store.prefs.edit().putStringSet("auto_scan_excluded", excluded).apply();
                }
                activity.refreshList();
                return;
            }
            case 1: {
                var activity = this.activity;
                var folderPath = this.folderPath;
                if (which == 0) {
                    CredentialStore store = activity.sourceStore;
                    // The enabled state is read before locking, and item 0 flips it. For example,
                    // an enabled folder gets its normalized path added to the disabled set, and a
                    // disabled folder has its path removed.
                    boolean enabled = store.isGameFolderEnabled(folderPath);
                    synchronized (CredentialStore.lock) {
                        String key = CredentialStore.normalizePath(folderPath);
                        HashSet disabled = store.getStringSetCopy("game_folders_disabled");
                        if (!enabled) {
                            disabled.remove(key);
                        } else {
                            disabled.add(key);
                        }
                        store.prefs.edit().putStringSet("game_folders_disabled", disabled).apply();
                    }
                    activity.refreshList();
                } else if (which == 1) {
                    // Items 1 and 2 each start a scan with a pair of ActivityTask objects, using
                    // modes 0 and 1 or modes 2 and 3.
                    activity.startScan(
                            new ActivityTask(activity, folderPath, 0),
                            new ActivityTask(activity, folderPath, 1));
                } else if (which == 2) {
                    activity.startScan(
                            new ActivityTask(activity, folderPath, 2),
                            new ActivityTask(activity, folderPath, 3));
                } else {
                    // Any other item index asks for confirmation first. The positive button builds
                    // a listener in mode 2, which lands in the default branch below.
                    new DialogBuilder(activity).setTitle(R.string.remove_folder).setMessage(R.string.remove_folder_confirmation)
                            .setPositiveButton(R.string.remove_folder, new SourceDialogClickListener(activity, folderPath, 2))
                            .setNegativeButton(android.R.string.cancel, null).show();
                }
                return;
            }
            default: {
                var activity = this.activity;
                var folderPath = this.folderPath;
                CredentialStore store = activity.sourceStore;
                synchronized (CredentialStore.lock) {
                    // Both sets are keyed by the normalized path, so removal has to use the same
                    // normalization the entries were stored with.
                    String key = CredentialStore.normalizePath(folderPath);
                    HashSet folders = store.getGameFolders();
                    HashSet disabled = store.getStringSetCopy("game_folders_disabled");
                    folders.remove(key);
                    // Removing the key from the disabled set as well leaves no stale entry for a
                    // folder that is no longer listed. The same apply also sets sources_v1 to
                    // true.
                    disabled.remove(key);
                    store.prefs.edit().putStringSet("game_folders", folders)
                            .putStringSet("game_folders_disabled", disabled)
                            .putBoolean("sources_v1", true).apply();
                }
                activity.refreshList();
            }
        }
    }
}
