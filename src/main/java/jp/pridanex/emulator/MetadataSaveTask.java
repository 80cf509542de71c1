/*
 * Applies a chosen metadata selection to the activity's selected game through its metadata store.
 * It then always posts a MetadataRefreshTask to the UI thread, carrying whether the apply
 * succeeded along with the buttons, status view and flags it was built with.
 */
package jp.pridanex.emulator;

import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public final class MetadataSaveTask implements Runnable {
    public final MetadataActivity activity;
    public final GameMetadata game;
    public final boolean overwrite;
    public final HashMap extras;
    /**
     * index, the two buttons, enabled and statusView are not used here. They are only passed on to
     * the refresh task.
     */
    public final int index;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final boolean enabled;
    public final TextView statusView;

    public MetadataSaveTask(MetadataActivity activity, GameMetadata game, boolean overwrite, HashMap extras, int index, Button primaryButton, Button secondaryButton, boolean enabled, TextView statusView) {
        this.activity = activity;
        this.game = game;
        this.overwrite = overwrite;
        this.extras = extras;
        this.index = index;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.enabled = enabled;
        this.statusView = statusView;
    }

    @Override
    public void run() {
        GameMetadata game = this.game;
        boolean overwrite = this.overwrite;
        HashMap extras = this.extras;
        MetadataActivity activity = this.activity;
        boolean ok;
        try {
            ((AppStorage) activity.controller.owner).writeSelection(activity.game, game, overwrite, extras);
            ok = true;
        } catch (Exception error) {
            ok = false;
        }
        activity.runOnUiThread(
                new MetadataRefreshTask(activity, index, primaryButton, secondaryButton, enabled, ok, overwrite, game, statusView));
    }
}
