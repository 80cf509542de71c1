/*
 * Loads full metadata and a cover bitmap for one GameMetadata item, then posts a
 * MetadataUpdateTask with the results through runOnUiThread. Failures never stop the post; they
 * only leave the original item, a null bitmap or portrait false in place.
 */
package jp.pridanex.emulator;

import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ThumbnailLoader implements Runnable {
    public final TextView title;
    public final int index;
    public final SidebarLayout callback;
    public final ImageView cover;
    public final Button primaryButton;
    public final LinearLayout layout;
    public final TextView subtitle;
    public final Button secondaryButton;
    public final MetadataActivity activity;
    public final GameMetadata item;

    public ThumbnailLoader(MetadataActivity activity, GameMetadata item, int index, ImageView cover, TextView title, LinearLayout layout, Button primaryButton, Button secondaryButton, TextView subtitle, SidebarLayout callback) {
        this.activity = activity;
        this.item = item;
        this.index = index;
        this.cover = cover;
        this.title = title;
        this.layout = layout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.subtitle = subtitle;
        this.callback = callback;
    }

    @Override
    public final void run() {
        GameMetadata original = item;
        int defaultFilter = MetadataActivity.DEFAULT_FILTER;
        MetadataActivity activity = this.activity;
        GameMetadata details = original;
        GameMetadata coverSource = original;
        Bitmap bitmap = null;
        boolean portrait = false;
        try {
            // If fetchDetails throws, the outer catch skips the cover load as well, so the update
            // gets the original item, no bitmap and portrait false.
            details = activity.controller.fetchDetails(original);
            try {
                // Prefer the fetched cover when it has one.
                if (!details.coverUrl.isEmpty()) {
                    coverSource = details;
                }
                // A failure here keeps the fetched details but leaves bitmap null. For the ratio
                // test, 300x400 gives 0.75 and counts as portrait, while 400x300 gives 1.33 and
                // does not; a zero height gives Infinity or NaN, which fails both bounds.
                bitmap = activity.controller.loadBitmap(coverSource.coverUrl, false, true);
                // Portrait box art has an aspect ratio between 0.5 and 0.9.
                portrait = bitmap != null && ((float) bitmap.getWidth() / (float) bitmap.getHeight() >= 0.5f && (float) bitmap.getWidth() / (float) bitmap.getHeight() <= 0.9f);
            } catch (Exception ignored) {}
        } catch (Exception ignored) {}
        // Posted in every outcome, with coverSource telling the update which item's URL was used
        // and index passed along unchanged.
        MetadataUpdateTask updateTask = new MetadataUpdateTask(activity, index, cover, bitmap, title, details, layout, primaryButton, secondaryButton, portrait, subtitle, callback, coverSource);
        activity.runOnUiThread(updateTask);
    }
}
