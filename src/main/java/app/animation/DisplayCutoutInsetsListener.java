/*
 * Reads the cutout's left safe inset on every insets pass and stores it as the sidebar's overlap,
 * the number of pixels the collapsed panel keeps on screen.
 */
package app.animation;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import bounds.ClampUtils;

/** Applies the left display-cutout inset to the collapsed sidebar's position. */
public final class DisplayCutoutInsetsListener implements View.OnApplyWindowInsetsListener {
    public final BladeView host;

    public DisplayCutoutInsetsListener(BladeView host) {
        this.host = host;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        DisplayCutout cutout = insets.getDisplayCutout();
        int left = cutout == null ? 0 : cutout.getSafeInsetLeft();
        BladeView sidebar = this.host;
        // The raw inset is compared with the stored, already clamped overlap, so an inset above
        // half the panel width is re-clamped on each pass. For example, panelWidth 300 and an
        // inset of 200 store 150.
        if (sidebar.safeInset != left) {
            sidebar.safeInset = ClampUtils.clampInt(left, 0, sidebar.panelWidth / 2);
            if (!sidebar.expanded) {
                // A running slide animation is cancelled so it cannot overwrite the new collapsed
                // position. An expanded sidebar keeps its current translation.
                sidebar.animate().cancel();
                sidebar.setTranslationX(-(sidebar.panelWidth - sidebar.safeInset));
            }
        }
        return insets;
    }
}
