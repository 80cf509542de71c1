/*
 * Runs before each frame to keep the sidebar's two action rows in step with the screen. The
 * primary row is shown only when the body or title bar holds something clickable, and it is
 * enabled only when the saved focus view is still shown and enabled. The secondary row follows the
 * panel's backEnabled supplier and is dimmed to 0.45 alpha when disabled.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/// Updates the sidebar's action rows before every draw.
public final class PreDrawUpdateListener implements ViewTreeObserver.OnPreDrawListener {
    public final LinearLayout primaryRow;
    public final LinearLayout secondaryRow;
    public final SidebarLayout panel;
    public final TvAwareActivity target;

    public PreDrawUpdateListener(SidebarLayout panel, TvAwareActivity target, LinearLayout primaryRow, LinearLayout secondaryRow) {
        this.panel = panel;
        this.target = target;
        this.primaryRow = primaryRow;
        this.secondaryRow = secondaryRow;
    }

    /// Recomputes the rows' visibility and enabled state.
    ///
    /// Nothing changes while the actions are shown, a dialog is open or the
    /// menu is open.
    @Override
    public boolean onPreDraw() {
        if (this.panel.actions == null && !DialogStack.hasDialogs(this.target) && !this.panel.isMenuOpen()) {
            // Focus is recorded before savedFocus is read below.
            this.panel.recordFocus(this.target);
            this.primaryRow.setVisibility(SidebarLayout.containsClickable(this.panel.bodyLayout) || SidebarLayout.containsClickable(this.panel.titleBar)
                    ? View.VISIBLE : View.GONE);

            View restore = this.panel.savedFocus;
            boolean canRestore = restore != null && restore.isShown() && restore.isEnabled();
            this.primaryRow.setEnabled(canRestore);
            boolean canBack = this.panel.backEnabled.getAsBoolean();
            this.secondaryRow.setEnabled(canBack);
            this.secondaryRow.setAlpha(this.secondaryRow.isEnabled() ? 1.0F : 0.45F);
        }
        // Always returns true, so the frame is drawn; returning false would cancel this draw pass.
        return true;
    }

}
