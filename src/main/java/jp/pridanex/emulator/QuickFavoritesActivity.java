/*
 * Shows the favorites list for one title inside a sidebar menu and lets the user reorder it with
 * controller buttons. Loading runs on a single background thread through DeferredAction, while the
 * busy flag blocks input and menu actions until the load finishes. Moving an item swaps two
 * entries in a copy of the list and reloads with a FavoritesExporter callback carrying that copy.
 * The displayed favorites are never changed directly here. updateMenu rebuilds the actions so
 * their labels and enabled states match the current selection and busy state.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class QuickFavoritesActivity extends TvAwareActivity {
    public static final int DEFAULT_INDEX = 0;

    /**
     * One worker thread, so loads run one at a time in the order they were submitted.
     */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(6));

    public Context appContext;
    public int titleId;
    /**
     * Volatile because the flag is set on the UI thread and can be read from the worker thread.
     */
    public volatile boolean destroyed;

    public SidebarLayout menu;
    public View clickTarget;
    public FavoritesResult favorites;
    /**
     * The selected item, which may not be present in favorites.items; updateMenu treats that case
     * as index -1.
     */
    public OverlayToggle currentItem;
    public boolean busy;

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        // Buttons are handled only when the sidebar exists, no dialog is stacked and the sidebar
        // menu is closed; otherwise the event goes to the default handling.
        if (menu != null && !DialogStack.hasDialogs(this) && !menu.isMenuOpen()) {
            final int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_BUTTON_X || keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
                // The action runs only on an uncanceled key-up, but both down and up are consumed,
                // so the default handling never sees these keys.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {
                    if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
                        moveItem(-1);
                    } else if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
                        moveItem(1);
                    } else {
                        clickFocusedButton();
                    }
                }

                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while a load is in flight; the activity finishes only when idle.
        if (!busy) {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        // shutdown() refuses new tasks but lets a queued load finish; the destroyed flag makes
        // reload stop submitting before that happens.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        final Object id = getIntent().getExtras() == null ? null :
                getIntent().getExtras().get("title_id");
        // A missing extra or one that is not a Number gives title 0.
        titleId = id instanceof Number ? ((Number) id).intValue() : 0;

        // Initialize the menu.
        menu = new SidebarLayout(this, getString(R.string.quick_favorites),
                new QuickFavoritesAction(this, 0), true);

        menu.backEnabled = new EnabledCheck(15, this);

        // The sidebar must exist before this call, because reload writes to menu.bodyLayout.
        reload(null);
    }

    public final boolean canInteract() {
        // Interaction also needs the list to have loaded at least once, since favorites starts out
        // null.
        return !busy && favorites != null && !destroyed && !DialogStack.hasDialogs(this)
               && !menu.isMenuOpen();
    }

    public final void clickFocusedButton() {
        if (canInteract() && clickTarget != null && clickTarget.isShown() && clickTarget.isEnabled()) {
            clickTarget.performClick();
        }
    }

    public final void updateMenu() {
        if (menu != null && !destroyed) {
            // Maintain an index for commands that operate on the list.
            final int index = favorites == null || currentItem == null ? -1 :
                    favorites.items.indexOf(currentItem);

            // Create the menu.
            menu.setItems(
                new int[] {2131099669, 2131099670, 2131099672, 2131099673},
                new String[] {
                        getString(currentItem == null ? R.string.add_favorites : index < 0 ?
                                R.string.apply_favorite : R.string.remove_favorite),
                        getString(R.string.import_favorites), getString(R.string.menu_move_left),
                        getString(R.string.menu_move_right)
                },
                new Runnable[] {
                        new QuickFavoritesAction(this, 1),
                        new QuickFavoritesAction(this, 2),
                        new QuickFavoritesAction(this, 3),
                        new QuickFavoritesAction(this, 4)
                },
                new boolean[] {
                        !busy && favorites != null, !busy, !busy && index > 0,
                        !busy && index >= 0 &&
                                index + 1 < favorites.items.size()
                }
            );
        }
    }

    public final void reload(final LoadCallback callback) {
        // A call made while a load is already running is dropped along with its callback.
        if (!busy && !destroyed) {
            // Set the progress state.
            busy = true;
            menu.bodyLayout.setEnabled(false);

            // Runs after busy is set, so every action is shown disabled during the load.
            updateMenu();

            // Only the first load replaces the body with a loading label; later reloads keep the
            // old list on screen, disabled.
            if (favorites == null) {
                menu.bodyLayout.removeAllViews();

                menu.bodyLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.loading),
                        16, -4669252, false));
            }

            executor.execute(new DeferredAction(16, this, callback));
        }
    }

    public final void moveItem(final int advance) {
        if (canInteract() && currentItem != null) {
            // Copy the displayed items so we don't modify them unexpectedly.
            final ArrayList<OverlayToggle> temp = new ArrayList<OverlayToggle>(favorites.items);

            // Maintain an index for commands that operate on the list.
            final int index = temp.indexOf(currentItem);

            // Find the adjacent item.
            final int next = advance + index;

            if (index >= 0 && next >= 0 &&
                    next < temp.size()) {
                // Swap the items in the list.
                Collections.swap(temp, index, next);

                // The reordered copy is handed to the callback; favorites itself stays unchanged
                // until the reload completes.
                reload(new FavoritesExporter(this, temp, favorites.label, 1));
            }
        }
    }
}
