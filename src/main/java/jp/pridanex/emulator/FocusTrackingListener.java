package jp.pridanex.emulator;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.function.Consumer;

/**
 * Tracks global focus moves for one of three containers, selected by mode. In a GameLibraryView it
 * keeps the last content view to gain focus. In a generic group it saves the focused view as a
 * tag. In a TvTabBar it reports focus entering or leaving the bar through focusCallback.
 */
public final class FocusTrackingListener
        implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final ViewGroup group;

    public final int mode;

    public FocusTrackingListener(final ViewGroup group, final int mode) {
        this.mode = mode;
        this.group = group;
    }

    @Override
    public final void onGlobalFocusChanged(final View oldFocus, final View newFocus) {
        final ViewGroup acc = group;
        switch (mode) {
        case 0:
            final GameLibraryView acc0 = (GameLibraryView) acc;
            if (newFocus != null && GameLibraryView.containsView(acc0, newFocus) &&
                    !GameLibraryView.isInNavRow(newFocus)) {
                final HintState accHint = acc0.carousel;
                // Views inside the hint and in the nav row never become the preferred focus.
                if (accHint == null || !GameLibraryView.containsView(accHint,
                        newFocus)) {
                    acc0.preferredFocus = newFocus;

                    // Change our state if necessary.
                    acc0.updateStatus();
                }
            }
            break;
        case 1:
            if (GameLibraryView.containsView(acc, newFocus) &&
                    !GameLibraryView.isInNavRow(newFocus)) {
                // The focused view is saved as a tag under R.id.tile_title, so the group can find
                // it again.
                acc.setTag(R.id.tile_title, newFocus);
            }
            break;
        default:
            final TvTabBar tabBar = (TvTabBar) acc;
            View view;

            // A hidden tab bar ignores every focus change.
            if (tabBar.isShown()) {
                final Consumer<Boolean> callback = tabBar.focusCallback;

                // Look for the tab bar above this view.
                view = newFocus;
                // The parent chain is walked upward until the tab bar is found or a parent is not
                // a View, which ends the walk with null.
                while (view != null) {
                    if (view == tabBar) {
                        // Focus entered the tab bar; remember the previous focus.
                        tabBar.trackedView = newFocus;

                        // Only the first entry saves oldFocus and fires TRUE; moves within the bar
                        // update only trackedView.
                        if (!tabBar.focusRequested) {
                            tabBar.lastFocused = oldFocus;
                            tabBar.focusRequested = true;

                            callback.accept(Boolean.TRUE);
                        }

                        break;
                    }

                    view = (View) (view.getParent() instanceof View ? view.getParent() : null);
                }

                // Focus outside the bar but inside tab_container keeps the entered state; only
                // focus outside both fires FALSE.
                if (view == null) {
                    // Look for something in the active tab.
                    view = newFocus;
                    while (view != null) {
                        if (view.getId() == R.id.tab_container) {
                            break;
                        }

                        view = (View) (view.getParent() instanceof View ? view.getParent() : null);
                    }

                    if (view == null && tabBar.focusRequested) {
                        tabBar.focusRequested = false;

                        // The callback runs before lastFocused is cleared, so it can still read
                        // the view that had focus before the bar.
                        callback.accept(Boolean.FALSE);
                        tabBar.lastFocused = null;
                    }
                }
            }
            break;
        }
    }
}
