/*
 * Applies a finished metadata lookup to the metadata screen. If index still names the current
 * request, it shows the cover and builds a title block: provider name, title, and the non-empty
 * details joined with " · ". It then adds a selectable synopsis text when there is one, sets the
 * enabled state of the buttons, and binds their listeners to the primary and alternate metadata. A
 * result for a request that is no longer current changes nothing.
 */
package jp.pridanex.emulator;

import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class MetadataUpdateTask implements Runnable {
    public final MetadataActivity activity;
    public final int index;
    public final ImageView coverView;
    public final Bitmap coverImage;
    public final TextView titleView;
    public final GameMetadata info;
    public final LinearLayout container;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final boolean secondaryEnabled;
    public final TextView statusView;
    public final SidebarLayout listener;
    public final GameMetadata altInfo;

    public MetadataUpdateTask(MetadataActivity metadataActivity, int i, ImageView imageView, Bitmap bitmap, TextView textView, GameMetadata gameMetadata, LinearLayout linearLayout, Button primaryButton, Button secondaryButton, boolean secondaryEnabled, TextView statusView, SidebarLayout listener, GameMetadata altInfo) {
        this.activity = metadataActivity;
        this.index = i;
        this.coverView = imageView;
        this.coverImage = bitmap;
        this.titleView = textView;
        this.info = gameMetadata;
        this.container = linearLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.secondaryEnabled = secondaryEnabled;
        this.statusView = statusView;
        this.listener = listener;
        this.altInfo = altInfo;
    }

    @Override
    public final void run() {
        int i = MetadataActivity.DEFAULT_FILTER;
        int i2 = this.index;
        MetadataActivity metadataActivity = this.activity;
        // The whole update is skipped for an outdated index, so an older lookup that finishes late
        // leaves the screen of the newer one alone.
        if (metadataActivity.isCurrentRequest(i2)) {
            this.coverView.setImageBitmap(this.coverImage);
            GameMetadata gameMetadata = this.info;
            StringBuilder header = new StringBuilder().append(MetadataActivity.sourceDisplayName(gameMetadata.provider)).append("\n").append(gameMetadata.title).append("\n");
            String[] details = {gameMetadata.developer, gameMetadata.publisher, gameMetadata.year, gameMetadata.genre};
            ArrayList<String> parts = new ArrayList<>();
            // Empty details are dropped before joining. For example, developer "A", publisher "",
            // year "" and genre "RPG" give "A · RPG", and four empty details give an empty third
            // line; a null detail throws.
            for (int j = 0; j < 4; j++) {
                String detail = details[j];
                if (!detail.isEmpty()) {
                    parts.add(detail);
                }
            }
            this.titleView.setText(header.append(String.join(" · ", parts)).toString());
            // The synopsis view is appended to the container each time this runs with a non-empty
            // synopsis, and is never replaced.
            if (!gameMetadata.synopsis.isEmpty()) {
                TextView textViewB1 = SettingsTransfer.createLabel(metadataActivity, gameMetadata.synopsis, 14, -854541, false);
                textViewB1.setTextIsSelectable(true);
                this.container.addView(textViewB1, SettingsTransfer.createLayoutParams(metadataActivity, -2, 12));
            }
            this.primaryButton.setEnabled(true);
            // The primary button is always enabled; the secondary button follows secondaryEnabled,
            // and when it is false the status view shows a fixed message resource.
            this.secondaryButton.setEnabled(this.secondaryEnabled);
            TextView textView = this.statusView;
            if (!this.secondaryEnabled) {
                textView.setText(2131558860);
            }
            // Both listeners share the same request index, buttons and status view; mode 0 acts on
            // this result and mode 1 on the alternate metadata.
            this.primaryButton.setOnClickListener(new SecondaryClickListener(metadataActivity, gameMetadata, i2, this.listener, this.primaryButton, this.secondaryButton, this.statusView, 0));
            this.secondaryButton.setOnClickListener(new SecondaryClickListener(metadataActivity, this.altInfo, i2, this.listener, this.primaryButton, this.secondaryButton, this.statusView, 1));
        }
    }
}
