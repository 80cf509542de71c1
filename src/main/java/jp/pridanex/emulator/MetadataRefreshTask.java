/*
 * Applies the result of a metadata lookup to the metadata screen. The task is built with the
 * request index, the buttons and status view to update, and the chosen GameMetadata. It ignores
 * results from requests that have since been replaced. When a result should be applied, it writes
 * the new title into the saved game library and into the selected game, then updates the status
 * text.
 */
package jp.pridanex.emulator;

import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public final class MetadataRefreshTask implements Runnable {
    public final MetadataActivity activity;
    public final int index;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final boolean secondaryEnabled;
    public final boolean useAlternateText;
    public final boolean checked;
    public final GameMetadata setting;
    public final TextView statusText;

    public MetadataRefreshTask(MetadataActivity metadataActivity, int index, Button primaryButton, Button secondaryButton, boolean secondaryEnabled, boolean useAlternateText, boolean checked, GameMetadata gameMetadata, TextView statusText) {
        this.activity = metadataActivity;
        this.index = index;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.secondaryEnabled = secondaryEnabled;
        this.useAlternateText = useAlternateText;
        this.checked = checked;
        this.setting = gameMetadata;
        this.statusText = statusText;
    }

    @Override
    public final void run() {
        // The running flag is cleared even for a stale result, so the search state ends no matter
        // which request finishes.
        this.activity.busy = false;
        if (!this.activity.isCurrentRequest(this.index)) {
            return;
        }
        // The primary button is always enabled again; the secondary button follows the enablement
        // captured when the task was built.
        this.primaryButton.setEnabled(true);
        this.secondaryButton.setEnabled(this.secondaryEnabled);
        // The library is renamed only when useAlternateText is true and checked is false;
        // otherwise only the buttons and status change.
        if (this.useAlternateText && !this.checked) {
            GameLibrary gameLibrary = new GameLibrary(this.activity, 3);
            Iterator it = ((ArrayList) gameLibrary.items).iterator();
            while (it.hasNext()) {
                GameEntry gameEntry = (GameEntry) it.next();
                // Every library entry that matches the selected game is renamed, not just the
                // first match.
                if (this.activity.matchesSelectedGame(gameEntry)) {
                    gameEntry.name = this.setting.title;
                }
            }
            // Saving comes before the in-memory selectedGame update, so the stored library holds
            // the new title as well.
            gameLibrary.saveGames(null, null);
            this.activity.game.name = this.setting.title;
        }
        // The status message is chosen by useAlternateText alone, even when checked skipped the
        // rename.
        this.statusText.setText(this.useAlternateText ? 2131558873 : 2131558872);
    }
}
