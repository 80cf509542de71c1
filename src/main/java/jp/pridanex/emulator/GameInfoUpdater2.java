/*
 * Fills the game info screen's TextViews, and does nothing once the activity is finishing or
 * destroyed. Size and compatibility are always handled first. The other fields come from stats, which
 * must be exactly six ints. If stats is unusable, only hintView gets placeholder text; after a
 * full update, hintView is hidden.
 */
package jp.pridanex.emulator;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class GameInfoUpdater2 implements Runnable {
    public final long size;
    public final int compatibility;
    public final int[] stats;
    public final boolean readable;
    public final TextView sizeView;
    public final TextView compatibilityView;
    public final TextView hintView;
    public final TextView titleIdView;
    public final TextView mediaIdView;
    public final TextView versionView;
    public final TextView baseVersionView;
    public final TextView discView;
    public final GameInfoActivity activity;

    public GameInfoUpdater2(final GameInfoActivity activity,
                            final long sizeBytes,
                            final TextView sizeView,
                            final TextView compatibilityView,
                            final int compatibility,
                            final int[] stats,
                            final TextView titleIdView,
                            final TextView mediaIdView,
                            final TextView versionView,
                            final TextView baseVersionView,
                            final TextView discView,
                            final TextView hintView,
                            final boolean readable) {
        this.activity = activity;
        size = sizeBytes;
        this.sizeView = sizeView;
        this.compatibilityView = compatibilityView;
        this.compatibility = compatibility;
        this.stats = stats;
        this.titleIdView = titleIdView;
        this.mediaIdView = mediaIdView;
        this.versionView = versionView;
        this.baseVersionView = baseVersionView;
        this.discView = discView;
        this.hintView = hintView;
        this.readable = readable;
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
        // An out-of-range compatibility, such as -1 or the array length, falls back to the first
        // entry.
        final var compatibilityName = resources[compatibility < 0 || compatibility >= resources.length ? 0 : compatibility];
        compatibilityView.setText(compatibilityName);
        // A null or wrong-length stats array returns here, leaving the ID, version, base version
        // and disc views as they were. readable picks which placeholder string is used.
        if (stats == null || stats.length != 6) {
            hintView.setText(readable ? R.string.gameinfo_placeholder_none : R.string.dialog_default_empty);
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
        // The version is always written, even when stats[2] is zero. The base version uses the same
        // formatter, but only for non-zero values.
        final var version = GameInfoActivity.formatVersion(stats[2]);
        versionView.setText(version);
        final var baseVersion = stats[3] == 0 ? null : GameInfoActivity.formatVersion(stats[3]);
        if ((baseVersion != null)) {
            baseVersionView.setText(baseVersion);
        }
        // The disc is written only for a valid range. For example, 1 and 4 are shown, while 0 and
        // 4, or 4 and 2, are skipped.
        if (stats[4] > 0 && stats[5] >= stats[4]) {
            final var disc = activity.getString(R.string.gameinfo_value_players, stats[4], stats[5]);
            discView.setText(disc);
        }
        hintView.setVisibility(View.GONE);
    }
}
