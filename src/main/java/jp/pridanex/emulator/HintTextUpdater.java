/*
 * Pre-draw listener that kind selects between two jobs, run before each frame. Kind 0 refreshes
 * the text next to a GameLibraryView's A button from the focused view's context, and any other
 * kind calls updateButtonStates on a ButtonPanelController. Both paths return true, so drawing is never
 * cancelled.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public final class HintTextUpdater implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    public final Object target;

    public HintTextUpdater(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        switch (this.kind) {
            case 0:
                GameLibraryView gameLibraryView = (GameLibraryView) this.target;
                Activity activity = DialogStack.findActivity(gameLibraryView.getContext());
                // The hint is left as it is while the button is detached, the overlay menu is open
                // or the activity has dialogs showing.
                if (gameLibraryView.buttonA != null && gameLibraryView.buttonA.isAttachedToWindow()) {
                    HintState controllerOverlayView = gameLibraryView.carousel;
                    if (controllerOverlayView == null || !controllerOverlayView.isMenuOpen()) {
                        if (activity == null || !DialogStack.hasDialogs(activity)) {
                            View activeView = gameLibraryView.findActiveView();
                            View view = activeView;
                            int hintRes;
                            // Walk up from the active view to the nearest ancestor tagged with its own hint.
                            while (true) {
                                // Reaching the library view itself, or a root with no View parent,
                                // without finding a tag falls back to the generic exit hint.
                                if (view == null || view == gameLibraryView) {
                                    hintRes = R.string.library_hint_exit;
                                    break;
                                }
                                if (view.getTag(R.id.tag_exit_hint) instanceof Integer) {
                                    hintRes = ((Integer) view.getTag(R.id.tag_exit_hint)).intValue();
                                    break;
                                }
                                if (view.getParent() instanceof View) {
                                    view = (View) view.getParent();
                                } else {
                                    view = null;
                                }
                            }
                            // With nothing focused, a non-zero section and a selected game, the
                            // details hint replaces whatever the walk found.
                            if (activeView == null && gameLibraryView.section != 0 && gameLibraryView.selectedGame != null) {
                                hintRes = R.string.library_hint_details;
                            }
                            // The hint text is assumed to be the button container's second child.
                            TextView hintText = (TextView) gameLibraryView.buttonA.getChildAt(1);
                            String string = gameLibraryView.getContext().getString(hintRes);
                            // Comparing first skips setText when the text is unchanged, since this
                            // runs every frame.
                            if (!string.contentEquals(hintText.getText())) {
                                hintText.setText(string);
                            }
                        }
                    }
                }
                return true;
            default:
                ((ButtonPanelController) this.target).updateButtonStates();
                return true;
        }
    }
}
