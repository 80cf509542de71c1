/*
 * Drives a full-screen button overlay for pages that native code exposes. setMenuOpen reads a
 * six-element page state from WindowedAppActivity.nativePageState, turns its non-empty labels into
 * overlay items and stores the state, so that handleKey and isButtonEnabled can read it. Key
 * events enter through dispatchKey, which does one of three things: it closes the overlay, lets
 * the overlay's own menu take the key, or maps the key to a button code from 0 to 3 and sends it
 * to nativePageAction and the owning activity. show and hide flip the active flag and swap the
 * activity's navigationView between the overlay and the saved original.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

public final class StatusCheck {

    public final WindowedAppActivity activity;

    public final FrameLayout container;

    /**
     * The navigation view the activity had at construction; hide puts it back only while the
     * overlay still holds that slot.
     */
    public final SidebarLayout originalOverlay;

    public final SidebarLayout overlay;

    public final WindowSurfaceView surfaceView;

    public final RecommendedSettingsManager host;

    /**
     * Action run once when the menu closes and leaving is allowed. While it is set, every overlay
     * button is shown disabled, and notifyPageChanged tries the back button on each new page.
     */
    public Runnable pendingAction;

    public boolean menuOpen;

    public boolean suspended;

    public boolean active;

    public String[] pageState;

    /**
     * Page id whose back action last succeeded, so that notifyPageChanged fires only once per
     * page.
     */
    public long lastPageId;

    /**
     * NaN in every slot marks the bounds as unset; hide and closing the menu refill all four slots
     * with NaN.
     */
    public final float[] bounds = {Float.NaN, Float.NaN, Float.NaN, Float.NaN};

    public StatusCheck(WindowedAppActivity activity, FrameLayout container, WindowSurfaceView surfaceView,
            RecommendedSettingsManager host) {
        this.activity = activity;
        this.container = container;
        this.surfaceView = surfaceView;
        this.host = host;
        // Tagging the decor view with this instance is what lets from find it later from any
        // Activity.
        activity.getWindow().getDecorView().setTag(R.id.status_overlay, this);

        originalOverlay = activity.navigationView;
        overlay = new SidebarLayout(activity, "", new UiActionRunner(1), false);
        overlay.setBackgroundColor(0);
        overlay.getChildAt(0).setVisibility(View.GONE);
        overlay.titleBar.setVisibility(View.GONE);
        overlay.itemsRow.setBackgroundColor(0xFF0B0E0D);
        // The overlay starts hidden with no items; setMenuOpen fills the row once a page state is
        // available.
        overlay.setItems(new int[0], new String[0], new Runnable[0], new boolean[0]);
        overlay.setVisibility(View.GONE);
        overlay.backEnabled = new EnabledCheck(9, this);
        overlay.onChange = new ChangeCallback(1, this, activity);

        container.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        // Adding the overlay must not replace the activity's navigation view.
        activity.navigationView = originalOverlay;

        overlay.getViewTreeObserver().addOnPreDrawListener(new PageBoundsListener(this, container));
    }

    /**
     * Returns null when the decor view carries no StatusCheck tag.
     */
    public static StatusCheck from(Activity activity) {
        Object tag = activity.getWindow().getDecorView().getTag(R.id.status_overlay);
        return tag instanceof StatusCheck ? (StatusCheck) tag : null;
    }

    public final boolean handleKey(KeyEvent event) {
        int code;

        // Only an active overlay with a page state handles keys; otherwise false passes the key
        // on.
        String[] state = active ? pageState : null;
        if (state == null) return false;

        int kc = event.getKeyCode();
        switch (kc) {
            default: {
                return false;
            } case KeyEvent.KEYCODE_BUTTON_B: {
            } case KeyEvent.KEYCODE_ESCAPE: {
            } case KeyEvent.KEYCODE_BACK: {
                code = 1;
                break;
            } case KeyEvent.KEYCODE_BUTTON_A: {
            } case KeyEvent.KEYCODE_NUMPAD_ENTER: {
            } case KeyEvent.KEYCODE_DPAD_CENTER: {
            } case KeyEvent.KEYCODE_ENTER: {
                code = 0;
                break;
            } case KeyEvent.KEYCODE_BUTTON_X: {
                code = 2;
                break;
            } case KeyEvent.KEYCODE_BUTTON_Y: {
                code = 3;
                break;
            }
        }
        // A mapped key returns true for both its down and its up event, so the key is always
        // consumed. The action runs only on an uncanceled up event whose button bit is set. For
        // example, releasing Enter with mask "1" gives code 0 and calls nativePageAction(page, 0).
        // Escape with the same mask is swallowed with no action, because bit 1 is clear.
        if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && isButtonEnabled(code)) {
            long page = Long.parseLong(pageState[5]);
            RecommendedSettingsManager host = this.host;
            boolean handled = WindowedAppActivity.nativePageAction(page, code);
            ((WindowedAppActivity) host.target).onPageAction(code, handled);
        }
        return true;
    }

    // Element 4 of the page state is a bit mask of the enabled buttons.
    public final boolean isButtonEnabled(int code) {
        String[] state = pageState;
        // Example: a mask of "5" sets bits 0 and 2, so buttons 0 and 2 are enabled and buttons 1
        // and 3 are not. A non-numeric mask makes parseInt throw.
        return state != null && (Integer.parseInt(state[4]) & 1 << code) != 0;
    }

    public final void hide() {
        // Returns at once when already hidden, so repeated calls send no further native updates.
        if (!active) return;
        active = false;
        pageState = null;
        suspended = false;
        ((WindowedAppActivity) host.target).setOverlayVisible(false);
        SidebarLayout overlay = this.overlay;
        overlay.resetPress();
        overlay.setVisibility(View.GONE);
        Arrays.fill(bounds, Float.NaN);
        TvAwareActivity activity = this.activity;
        if (activity.navigationView == overlay) {
            activity.navigationView = originalOverlay;
        }
        WindowedAppActivity.nativePageBounds(0.0F, 0.0F, 0.0F, 0.0F);
    }

    public final boolean dispatchKey(KeyEvent e) {
        if (!active) {
            return false;
        }
        int kc = e.getKeyCode();
        boolean menuKey = kc == 111;
        // While the menu is open, key codes 4 and 111 are always consumed; they reach handleKey
        // only when a page state exists.
        if (menuOpen && (kc == 4 || menuKey)) {
            if (pageState != null) {
                handleKey(e);
                return true;
            }
            return true;
        }

        // Codes 97 and 4 close the overlay only when the menu, any dialog and the overlay's own
        // menu are all closed. The down event is consumed, and hide runs on the up event.
        boolean backKey = !menuOpen && !DialogStack.hasDialogs(activity)
                && !overlay.isMenuOpen()
                && (kc == 97 || kc == 4);

        if (backKey) {
            if (e.getAction() == KeyEvent.ACTION_UP) {
                hide();
                return true;
            }

        } else {
            // Calling setMenuOpen with the unchanged flag rebuilds the items from a fresh native
            // page state.
            if (overlay.handleMenuKey(e)) {
                setMenuOpen(menuOpen);
                return true;
            }

            // With the menu closed, keys that the overlay's menu did not take go back to the
            // caller unhandled.
            if (!menuOpen || !handleKey(e)) {
                return false;
            }
        }

        return true;
    }

    public final void layoutOverlay() {
        var container = this.container;
        var v = overlay;
        // Re-measures only when the sizes differ, and skips a container with zero width or height.
        // The overlay is forced to exactly the container's size at its origin.
        if (v.getWidth() != container.getWidth() ||
            v.getHeight() != container.getHeight()) {
            if (container.getWidth() > 0 && container.getHeight() > 0) {
                v.measure(
                    View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(container.getHeight(), View.MeasureSpec.EXACTLY));
                v.layout(0, 0, container.getWidth(), container.getHeight());

            }
        }
    }

    public final void showMessage() {
        int[] backIcon = new int[]{R.drawable.ic_arrow_back_24};
        String[] items = new String[] {activity.getString(R.string.go_back)};
        Runnable[] handlers = new Runnable[]{new DispatchRunnable3(21, this)};
        boolean[] enabled = new boolean[] {true};
        // Replaces all page buttons with a single go-back item.
        overlay.setItems(backIcon, (String[]) items, handlers, enabled);
    }

    public final void show() {
        if (active) return;
        active = true;

        // The overlay takes the navigationView slot until hide restores originalOverlay.
        activity.navigationView = overlay;
        overlay.setVisibility(View.VISIBLE);
        ((WindowedAppActivity) host.target).setOverlayVisible(true);
        layoutOverlay();
    }

    public final void notifyPageChanged() {
        Runnable act = pendingAction;
        // Runs only when an action is pending and button 1 is enabled. Example: page id "42" with
        // lastPageId 0 calls nativePageAction(42, 1). A true result sets lastPageId to 42, so
        // later calls for page 42 return early; a false result leaves it at 0, so the next call
        // tries again.
        if (act == null || !isButtonEnabled(1)) return;

        long targetPage = Long.parseLong(pageState[5]);
        if (targetPage == lastPageId) return;
        RecommendedSettingsManager manager = host;

        boolean operation = WindowedAppActivity.nativePageAction(targetPage, 1);
        ((WindowedAppActivity) manager.target).onPageAction(1, operation);

        if (operation) lastPageId = targetPage;
    }

    public final void setMenuOpen(boolean open) {
        boolean old = menuOpen;
        menuOpen = open;

        // Only a change from open to closed clears the bounds, both in native code and locally.
        if (old && !open) {
            WindowedAppActivity.nativePageBounds(0.0f, 0.0f, 0.0f, 0.0f);
            Arrays.fill(bounds, Float.NaN);
        }

        var activity = this.activity;
        var overlay = this.overlay;

        if (open) {
            show();

            // Labels of the four buttons, the enabled-button mask and the page id.
            String[] state = WindowedAppActivity.nativePageState();
            pageState = state;
            // A state that is null, or not exactly six elements long, gives an empty item row.
            if (state != null && state.length == 6) {
                var icons = new ArrayList<Integer>();
                var labels = new ArrayList<String>();
                var actions = new ArrayList<Runnable>();
                var enabled = new ArrayList<Boolean>();
                int[] iconsIds = {R.drawable.ic_check_24, R.drawable.ic_arrow_back_24, R.drawable.ic_settings_24, R.drawable.ic_arrow_forward};
                long page = Long.parseLong(state[5]);
                for (int i = 0; i < 4; ++i) {
                    // Empty labels are skipped, so an item's row position can differ from its
                    // button code, and TaskRunner2 keeps the original index i. Example: labels "",
                    // "Back", "", "" give one item at position 0 for button 1.
                    if (state[i].isEmpty()) continue;
                    icons.add(iconsIds[i]);
                    String label = state[i];
                    // Text from "##" onward is dropped, so "Select##x" shows as "Select"; the
                    // English Select and Back labels are then swapped for localized strings.
                    int hashIndex = label.indexOf("##");
                    if (hashIndex >= 0) label = label.substring(0, hashIndex);
                    if (label.equals("Select")) label = activity.getString(R.string.select);
                    else if (label.equals("Back")) label = activity.getString(R.string.back);
                    labels.add(label);
                    actions.add(new TaskRunner2(this, page, i));
                    // Every item starts disabled while an action is pending, whatever the mask
                    // says.
                    enabled.add(isButtonEnabled(i) && this.pendingAction == null);
                }
                int count = icons.size();
                int[] icArray = new int[count];
                boolean[] enabledArray = new boolean[icons.size()];
                for (int i = 0; i < icons.size(); ++i) {
                    icArray[i] = icons.get(i);
                    enabledArray[i] = enabled.get(i);
                }
                overlay.setItems(
                        icArray,
                        (String[]) labels.toArray(new String[0]),
                        (Runnable[]) actions.toArray(new Runnable[0]),
                        enabledArray);
                // Accessibility binding runs only when no dialog and no overlay menu is open; each
                // child gets the page id and its icon.
                if (!DialogStack.hasDialogs(activity) && !overlay.isMenuOpen()) {
                    LinearLayout row = (LinearLayout) overlay.findViewById(R.id.sidebarItems);
                    for (int i = 0; i < count; ++i) {
                        var view = row.getChildAt(i);
                        AccessibilityUtil.bindAction(view,
                                Arrays.asList(new Number[]{page, icArray[i]}), null);
                    }
                }
                notifyPageChanged();

            } else {
                overlay.setItems(
                        new int[0],
                        new String[0],
                        new Runnable[0],
                        new boolean[0]);

            }
        } else {
            if (pendingAction != null) {
                // Without handleBack returning true, the overlay stays as it is. The action is
                // cleared before hide and run, so it runs once even if it calls back into this
                // class.
                if (DialogStack.handleBack(activity)) {
                    Runnable act = pendingAction;
                    pendingAction = null;
                    hide();
                    act.run();
                }

            } else if (DialogStack.hasDialogs(activity) || suspended || overlay.isMenuOpen()) {
                show();
                showMessage();

            } else {
                hide();

                Runnable act = pendingAction;
                pendingAction = null;
                if (act != null) act.run();
            }
        }
    }
}
