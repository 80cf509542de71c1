/*
 * The two buttons under a metadata result: mode 0 uses the result's details for the game, mode 1
 * uses only its cover (the alternate result's). Both save through MetadataActivity.startSearch.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class SecondaryClickListener implements View.OnClickListener {
    public final MetadataActivity activity;
    public final GameMetadata metadata;
    public final int requestId;
    public final SidebarLayout sidebar;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final TextView statusView;
    public final int mode;

    public SecondaryClickListener(MetadataActivity activity, GameMetadata metadata, int requestId, SidebarLayout sidebar,
                                  Button primaryButton, Button secondaryButton, TextView statusView, int mode) {
        this.activity = activity;
        this.metadata = metadata;
        this.requestId = requestId;
        this.sidebar = sidebar;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.statusView = statusView;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (metadata == null) return;
        activity.startSearch(metadata, mode == 1, requestId, primaryButton, secondaryButton, statusView);
    }
}
