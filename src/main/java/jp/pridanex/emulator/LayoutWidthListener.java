/*
 * Resizes the settings panel's search bar to follow the width of the view this listener watches,
 * recalculating only when that width changes.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class LayoutWidthListener implements View.OnLayoutChangeListener {
    public final SettingsNavigator panel;
    public final TvAwareActivity host;

    public LayoutWidthListener(SettingsNavigator panel, TvAwareActivity host) {
        this.panel = panel;
        this.host = host;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        SettingsNavigator panel = this.panel;
        int width = right - left;
        // A change that leaves the width the same, such as a height-only change, is ignored.
        if (width == oldRight - oldLeft) {
            return;
        }
        Context context = this.host;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Takes 32% of the width in dp, clamped to 144–280 dp; for example, 1080 px at density
        // 2.75 is about 392 dp, 32% is 125, raised to 144.
        int widthDp = Math.max(144, Math.min(280, (int)((width / metrics.density) * 0.32f)));
        View searchBar = panel.searchBar;
        // The cast below requires the search bar to sit in a LinearLayout.
        ViewGroup.LayoutParams baseParams = searchBar.getLayoutParams();
        ((LinearLayout.LayoutParams)baseParams).width = SettingsTransfer.dpToPx(context, widthDp);
        searchBar.setLayoutParams(baseParams);
    }
}
