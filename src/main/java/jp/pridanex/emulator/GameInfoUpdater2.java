/*
 * Fills the game info screen's TextViews, and does nothing once the activity is finishing or
 * destroyed. Size and region are always handled first. The other fields come from stats, which
 * must be exactly six ints. If stats is unusable, only ratingView gets placeholder text; after a
 * full update, ratingView is hidden.
 */
package jp.pridanex.emulator;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class GameInfoUpdater2 implements Runnable {
    public final long size;
    public final int regionIndex;
    public final int[] stats;
    public final boolean showEmptyText;
    public final TextView sizeView;
    public final TextView regionView;
    public final TextView ratingView;
    public final TextView titleIdView;
    public final TextView mediaIdView;
    public final TextView versionView;
    public final TextView discView;
    public final TextView playersView;
    public final GameInfoActivity activity;

    public GameInfoUpdater2(final GameInfoActivity archiver,
                            final long sizeBytes,
                            final TextView sizeView,
                            final TextView regionView,
                            final int regionIndex,
                            final int[] content,
                            final TextView titleIdView,
                            final TextView mediaIdView,
                            final TextView versionView,
                            final TextView discView,
                            final TextView playersView,
                            final TextView achievementsView,
                            final boolean updateVersion) {
        activity = archiver;
        size = sizeBytes;
        this.sizeView = sizeView;
        this.regionView = regionView;
        this.regionIndex = regionIndex;
        stats = content;
        this.titleIdView = titleIdView;
        this.mediaIdView = mediaIdView;
        this.versionView = versionView;
        this.discView = discView;
        this.playersView = playersView;
        ratingView = achievementsView;
        showEmptyText = updateVersion;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // A negative size leaves the size view unchanged.
        if (size >= 0) {
            final var fileSize = Formatter.formatFileSize(activity, size);
            sizeView.setText(fileSize);
        }
        final var resources = activity.getResources().getStringArray(R.array.gameinfo_regions);
        // An out-of-range regionIndex, such as -1 or the array length, falls back to the first
        // region entry.
        final var regionName = resources[regionIndex < 0 || regionIndex >= resources.length ? 0 : regionIndex];
        regionView.setText(regionName);
        // A null or wrong-length stats array returns here, leaving the ID, version, disc and
        // player views as they were. showEmptyText picks which placeholder string is used.
        if (stats == null || stats.length != 6) {
            ratingView.setText(showEmptyText ? R.string.gameinfo_placeholder_none : R.string.dialog_default_empty);
            return;
        }
        // A zero ID leaves its view untouched. Other values print as eight uppercase hex digits,
        // so 255 becomes 000000FF.
        final var titleId = stats[0] == 0 ? null : String.format(Locale.ROOT, "%08X", stats[0]);
        if ((titleId != null)) {
            titleIdView.setText(titleId);
        }
        final var mediaId = stats[1] == 0 ? null : String.format(Locale.ROOT, "%08X", stats[1]);
        if ((mediaId != null)) {
            mediaIdView.setText(mediaId);
        }
        // The version is always written, even when stats[2] is zero. The disc field uses the same
        // formatter, but only for non-zero values.
        final var version = GameInfoActivity.formatVersion(stats[2]);
        versionView.setText(version);
        final var discNumber = stats[3] == 0 ? null : GameInfoActivity.formatVersion(stats[3]);
        if ((discNumber != null)) {
            discView.setText(discNumber);
        }
        // Players are written only for a valid range. For example, 1 and 4 are shown, while 0 and
        // 4, or 4 and 2, are skipped.
        if (stats[4] > 0 && stats[5] >= stats[4]) {
            final var playerInfo = activity.getString(R.string.gameinfo_value_players, stats[4], stats[5]);
            playersView.setText(playerInfo);
        }
        ratingView.setVisibility(View.GONE);
    }
}
