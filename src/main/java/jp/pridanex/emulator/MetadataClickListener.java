/*
 * Click handler that starts a metadata search on MetadataActivity for one game and index, passing
 * along the two buttons and the label it was built with.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class MetadataClickListener implements View.OnClickListener {
    public final int mode;
    public final MetadataActivity activity;
    public final TextView label;
    public final int index;
    public final GameMetadata state;
    public final Button firstButton;
    public final Button secondButton;

    public MetadataClickListener(MetadataActivity metadataActivity, GameMetadata gameMetadata, int i, SidebarLayout sidebarLayout, Button button, Button button2, TextView textView, int i2) {
        this.mode = i2;
        this.activity = metadataActivity;
        this.state = gameMetadata;
        this.index = i;
        this.firstButton = button;
        this.secondButton = button2;
        this.label = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Mode 0 calls startSearch with false; every other mode value calls it with true, and the
        // other arguments are the same in both cases.
        switch (this.mode) {
            case 0:
                int i = MetadataActivity.DEFAULT_FILTER;
                this.activity.startSearch(this.state, false, this.index, this.firstButton, this.secondButton, this.label);
                return;
            default:
                int i2 = MetadataActivity.DEFAULT_FILTER;
                this.activity.startSearch(this.state, true, this.index, this.firstButton, this.secondButton, this.label);
                return;
        }
    }
}
