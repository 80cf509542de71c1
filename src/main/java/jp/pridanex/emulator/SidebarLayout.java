/*
 * Builds a full-screen navigation screen. It has a padded panel with a title row, a body column
 * that callers fill, and a horizontally scrolling row of icon buttons, all layered under a scrim
 * and an eight-entry menu held in a HintState. Construction makes this layout the activity's
 * navigationView and restores saved view state under currentTag; setCurrentTag and saveState later
 * move that state into and out of the activity's navigationHistory. Callers publish bar buttons
 * through setItems, which keeps ids, labels and actions as parallel arrays indexed like the row's
 * children. handleKeyEvent offers each key to the menu first, then to a matching bar button, and
 * finally to back handling or a click on the remembered focus.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class SidebarLayout extends FrameLayout {
    public static final int NONE = 0;
    /**
     * True only while setItems is rebuilding; a setItems call that arrives while it is true is
     * posted instead of run.
     */
    public boolean updating;
    /**
     * Incremented by every setItems call that gets past the dialog and menu checks; a posted
     * request carries the value current when it was made.
     */
    public long updateSerial;
    /**
     * Density the cached rows were built for; updateLayout clears lastIds and lastLabels when it
     * changes, so the next setItems rebuilds rows whose sizes are in dp.
     */
    public float density;
    public final LinearLayout panel;
    public final LinearLayout bodyLayout;
    public final HintState menu;
    public final TextView titleView;
    public final LinearLayout titleBar;
    public final LinearLayout itemsRow;
    /**
     * Bar actions, indexed like the children of itemsRow and like pendingIds; null until the first
     * setItems, and while null, face buttons are not matched to bar items.
     */
    public Runnable[] actions;
    /**
     * Copy of the icon ids last given to setItems, searched by handleKeyEvent to find which bar
     * item a face button belongs to.
     */
    public int[] pendingIds;
    // Cache of last seen ids/labels so rebuild is skipped when unchanged
    public int[] lastIds;
    public String[] lastLabels;
    public final Runnable onBack;
    /**
     * True between a B or Back down event and its up event, so an up event without a down seen
     * here does not trigger handleBack.
     */
    public boolean backPressed;
    /**
     * Key code, down time, tag and action are captured on a face button's first down event, and
     * the action runs only on the matching up event; -1 means no press is pending.
     */
    public int pressedKeyCode = -1;
    public long pressTime;
    public Runnable pressedAction;
    public String pressedTag;
    /**
     * Last focused view inside bodyLayout or titleBar, clicked when A is released and no bar
     * actions are set.
     */
    public View savedFocus;
    /**
     * Checked by handleBack after the keyboard test and before onBack runs.
     */
    public BooleanSupplier backEnabled = new ViewPolicy(3);
    public Consumer onChange = new MultiConsumer(1);
    public String currentTag;

    public SidebarLayout(TvAwareActivity activity, String sidebarTitle, Runnable onBackPressed, boolean show) {
        this(activity, sidebarTitle, onBackPressed, show, activity.getClass().getName());
    }

    /**
     * Order matters here. The previous navigationView saves its state before this one replaces it,
     * the menu exists before updateLayout refreshes it, and view state for tag is restored only
     * after the panel and its children are built.
     */
    public SidebarLayout(TvAwareActivity activity, String sidebarTitle, Runnable onBackPressed, boolean show, String tag) {
        super(activity);
        if (activity.navigationView != null) {
            activity.navigationView.saveState();
        }
        this.currentTag = tag;
        this.onBack = onBackPressed;
        setBackgroundColor(-16052723);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        addView(new BackgroundSlideshowView(activity), new FrameLayout.LayoutParams(-1, -1));
        ViewGroup root = new ContainerLayout(activity, null);
        addView(root, new FrameLayout.LayoutParams(-1, -1));
        this.panel = SettingsTransfer.createColumn(activity);
        panel.setId(R.id.sidebarPanel);
        // These paddings are replaced by updateLayout further down, which picks TV or regular
        // values.
        panel.setPadding(SettingsTransfer.dpToPx(activity, 92.0f), SettingsTransfer.dpToPx(activity, 14.0f), SettingsTransfer.dpToPx(activity, 18.0f), 0);
        this.bodyLayout = SettingsTransfer.createColumn(activity);
        TextView textViewCreateTextView = SettingsTransfer.createLabel(activity, sidebarTitle, 28, -854541, false);
        this.titleView = textViewCreateTextView;
        textViewCreateTextView.setTypeface(Typeface.create("sans-serif-light", 0));
        LinearLayout linearLayoutCreateRow = SettingsTransfer.createRow(activity);
        this.titleBar = linearLayoutCreateRow;
        linearLayoutCreateRow.addView(textViewCreateTextView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        panel.addView(this.titleBar, SettingsTransfer.createLayoutParams(activity, -2, 10));
        panel.addView(this.bodyLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout itemsRowCreateRow = SettingsTransfer.createRow(activity);
        this.itemsRow = itemsRowCreateRow;
        itemsRowCreateRow.setId(R.id.sidebarItems);
        LinearLayout linearLayoutCreateMenuItem = createMenuItem(activity, R.drawable.ic_settings, activity.getString(2131558921), new DialogTask(this, 0));
        AccessibilityUtil.bindAction(linearLayoutCreateMenuItem, linearLayoutCreateMenuItem, new RequestDispatchRunnable(this, activity, 0));
        itemsRowCreateRow.addView(linearLayoutCreateMenuItem);
        LinearLayout linearLayoutCreateMenuItem2 = createMenuItem(activity, R.drawable.ic_touch, activity.getString(2131558914), new DialogTask(this, 1));
        itemsRowCreateRow.addView(linearLayoutCreateMenuItem2);
        getViewTreeObserver().addOnPreDrawListener(new PreDrawUpdateListener(this, activity, linearLayoutCreateMenuItem, linearLayoutCreateMenuItem2));
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(activity);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.addView(itemsRowCreateRow, new FrameLayout.LayoutParams(-2, -1));
        panel.addView(horizontalScrollView, SettingsTransfer.createLayoutParams(activity, 48, 0));
        root.addView(panel, new FrameLayout.LayoutParams(-1, -1));
        // The keys and string ids are parallel arrays, so index i of each describes the same menu
        // entry; both must keep the length 8 that the loop assumes.
        String[] strArr = {"library", "content", "compatibility", "netplay", "settings", "touch", "profiles", "about"};
        int[] iArr = {R.string.menu_library, R.string.menu_installed, R.string.menu_compatibility, R.string.menu_netplay, R.string.menu_settings, R.string.menu_touch_controls, R.string.menu_profiles, R.string.menu_about};
        String[] strArr2 = new String[8];
        Runnable[] runnableArr = new Runnable[8];
        for (int i = 0; i < 8; i++) {
            String string = activity.getString(iArr[i]);
            strArr2[i] = string;
            // Only the compatibility entry's label gets the pending report count appended; the key
            // passed to its runnable stays unchanged.
            if (strArr[i].equals("compatibility")) {
                strArr2[i] = DialogUtils.decorateLabel(activity, string);
            }
            String str2 = strArr[i];
            runnableArr[i] = new DispatchRunnable4(this, activity, str2, 15);
        }
        this.menu = new HintState(activity, strArr, strArr2, runnableArr, new RequestDispatchRunnable(this, activity, 1));
        updateLayout();
        root.addView(this.menu, new FrameLayout.LayoutParams(-1, -1));
        // From here on the activity treats this layout as its current navigation view, and the
        // next SidebarLayout built for it will call saveState on this one first.
        activity.navigationView = this;
        panel.addOnAttachStateChangeListener(new GlobalFocusAttachListener(this.panel));
        activity.navigationHistory.restoreState(this.panel, this.currentTag);
        // With show false the caller attaches the view itself, as createPlaceholder does.
        if (show) {
            activity.setContentView(this);
        }
    }

    /**
     * Returns true at the first view in the subtree that is shown and either clickable or an
     * AdapterView with an item click listener. The search is depth-first and returns false for a
     * tree with no such view.
     */
    public static boolean containsClickable(View view) {
        if (view.isShown() && (view instanceof AdapterView) && ((AdapterView) view).getOnItemClickListener() != null) {
            return true;
        }
        if (view.isShown() && view.isClickable()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (containsClickable(viewGroup.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds one bar button: a 23dp icon and a label prefixed with two spaces, in a row at least
     * 48dp tall with 20dp of right padding. Clicks go through RunnableClickListener to onClick,
     * and the row is focusable so gamepad focus can land on it.
     */
    public static LinearLayout createMenuItem(Context context, int iconRes, String label, Runnable onClick) {
        LinearLayout row = SettingsTransfer.createRow(context);
        row.setPadding(0, 0, SettingsTransfer.dpToPx(context, 20.0f), 0);
        row.setMinimumHeight(SettingsTransfer.dpToPx(context, 48.0f));
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        row.addView(icon, new LinearLayout.LayoutParams(SettingsTransfer.dpToPx(context, 23.0f), SettingsTransfer.dpToPx(context, 23.0f)));
        row.addView(SettingsTransfer.createLabel(context, "  " + label, 13, -854541, false));
        row.setOnClickListener(new RunnableClickListener(3, onClick));
        row.setFocusable(true);
        SettingsTransfer.setRowBackground(row, 0);
        return row;
    }

    /**
     * Returns a sidebar that is not shown. Its title bar is hidden, and the body holds a centered
     * message above a 40dp progress spinner; back runs a NavigationTask for the activity, and the
     * caller decides where to attach the view.
     */
    public static FrameLayout createPlaceholder(TvAwareActivity activity, String message) {
        SidebarLayout sidebarLayout = new SidebarLayout(activity, "", new NavigationTask(activity, 0), false);
        LinearLayout column = SettingsTransfer.createColumn(activity);
        // Gravity 17 centers the message and spinner horizontally and vertically.
        column.setGravity(17);
        column.setPadding(SettingsTransfer.dpToPx(activity, 24.0f), SettingsTransfer.dpToPx(activity, 24.0f), SettingsTransfer.dpToPx(activity, 24.0f), SettingsTransfer.dpToPx(activity, 24.0f));
        SettingsTransfer.applyDefaultStyle(column);
        column.addView(SettingsTransfer.createLabel(activity, message, 26, -854541, false), SettingsTransfer.createLayoutParams(activity, -2, 16));
        column.addView(new ProgressBar(activity), new LinearLayout.LayoutParams(SettingsTransfer.dpToPx(activity, 40.0f), SettingsTransfer.dpToPx(activity, 40.0f)));
        if (sidebarLayout instanceof SidebarLayout) {
            sidebarLayout.titleBar.setVisibility(View.GONE);
            LinearLayout linearLayout = sidebarLayout.bodyLayout;
            linearLayout.setGravity(17);
            linearLayout.addView(column, new LinearLayout.LayoutParams(-2, -2));
        } else {
            sidebarLayout.addView(column, new FrameLayout.LayoutParams(-2, -2, 17));
        }
        return sidebarLayout;
    }

    /**
     * Activates a view the way a click would. For an AdapterView it clicks the selected item only
     * when a position of at least 0 is selected, an adapter is set, and, for a ListAdapter, that
     * item is enabled; otherwise nothing happens, and performClick is never called on the
     * AdapterView itself.
     */
    public static void clickView(View view) {
        if (view instanceof AdapterView) {
            AdapterView adapterView = (AdapterView) view;
            int selectedItemPosition = adapterView.getSelectedItemPosition();
            if (selectedItemPosition >= 0 && adapterView.getAdapter() != null && (!(adapterView.getAdapter() instanceof ListAdapter) || ((ListAdapter) adapterView.getAdapter()).isEnabled(selectedItemPosition))) {
                adapterView.performItemClick(adapterView.getSelectedView(), selectedItemPosition, adapterView.getItemIdAtPosition(selectedItemPosition));
                return;
            }
            return;
        }
        view.performClick();
    }

    /**
     * Guards both setItems and the bar-key path in handleKeyEvent, so neither acts while the menu
     * is open.
     */
    public final boolean isMenuOpen() {
        return this.menu != null && this.menu.isMenuOpen();
    }

    /**
     * Clears the pending face-button press so a later up event cannot run an action; called
     * whenever the menu takes a key, the tag changes, or an up event is judged.
     */
    public final void resetPress() {
        this.pressedKeyCode = -1;
        this.pressTime = 0L;
        this.pressedAction = null;
        this.pressedTag = null;
    }

    /**
     * Refreshes savedFocus from the current focus first, so a view now focused in the body is
     * preferred over an older one. The saved view is clicked only if it is still shown and
     * enabled.
     */
    public final void clickSavedFocus() {
        recordFocus((Activity) getContext());
        if (this.savedFocus != null && this.savedFocus.isShown() && this.savedFocus.isEnabled()) {
            clickView(this.savedFocus);
        }
    }

    /**
     * Recomputes padding for TV or regular screens. In TV mode the left padding shrinks from 92dp
     * to 24dp, the top grows from 14dp to 158dp and the right grows from 18dp to 24dp; the scroll
     * view holding itemsRow is fixed at 48dp high.
     */
    public final void updateLayout() {
        float density = getResources().getDisplayMetrics().density;
        // Existing rows were sized for the old density, so clearing the cache makes the next
        // setItems rebuild them.
        if (this.density != density) {
            lastIds = null;
            lastLabels = null;
            this.density = density;
        }
        boolean tv = TvDisplayController.isTvMode(getContext());
        int pad = SettingsTransfer.dpToPx(getContext(), tv ? 24f : 92f);
        int top = SettingsTransfer.dpToPx(getContext(), tv ? 158f : 14f);
        int right = SettingsTransfer.dpToPx(getContext(), !tv ? 18f : 24f);
        panel.setPadding(pad, top, right, 0);
        if (this.itemsRow != null && this.itemsRow.getParent() instanceof View) {
            View scrollParent = (View) itemsRow.getParent();
            ViewGroup.LayoutParams lp = scrollParent.getLayoutParams();
            if (lp != null) {
                lp.height = SettingsTransfer.dpToPx(getContext(), 48.0f);
                scrollParent.setLayoutParams(lp);
            }
        }
        if (this.menu != null) {
            this.menu.refreshLayout();
        }
    }

    /**
     * Back first closes the soft keyboard if it is visible. Only when no keyboard is showing and
     * backEnabled allows it does onBack run.
     */
    public final void handleBack() {
        WindowInsets insets = getRootWindowInsets();
        if (insets != null && insets.isVisible(WindowInsets.Type.ime())) {
            getWindowInsetsController().hide(WindowInsets.Type.ime());
        } else if (this.backEnabled.getAsBoolean()) {
            this.onBack.run();
        }
    }

    /**
     * Returns true when the key is consumed. With bar actions set and the menu closed, A, B or
     * Back, X and Y map to slots 0 to 3, and each slot is matched against pendingIds by its base
     * or alternative icon id. For example, with pendingIds {ic_touch, ic_settings}, an A press
     * matches index 1, and actions[1] runs on release.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        if (this.menu.handleKeyEvent(keyEvent)) {
            resetPress();
            return true;
        }
        // Both the down and up events of key 108 are consumed, but only the up opens the menu.
        if (keyEvent.getKeyCode() == 108) {
            resetPress();
            if (keyEvent.getAction() == 1) {
                this.menu.openMenu();
            }
            return true;
        }
        if (this.actions != null && !isMenuOpen()) {
            int keyCode = keyEvent.getKeyCode();
            // Gamepad face buttons map to the bar action whose icon matches the slot
            int slot = keyCode == KeyEvent.KEYCODE_BUTTON_A ? 0
                    : (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_BACK) ? 1
                    : keyCode == KeyEvent.KEYCODE_BUTTON_X ? 2
                    : keyCode == KeyEvent.KEYCODE_BUTTON_Y ? 3 : -1;
            WindowInsets insets = getRootWindowInsets();
            // Returning false while the keyboard is visible leaves Back to the system instead of
            // acting on it here.
            if (keyCode == KeyEvent.KEYCODE_BACK && insets != null && insets.isVisible(WindowInsets.Type.ime())) {
                return false;
            }
            int[] baseResType = {R.drawable.ic_settings, R.drawable.ic_touch, R.drawable.ic_restart, R.drawable.ic_edit};
            int[] altResType = {2131099696, 2131099697, 2131099710, 2131099711};
            for (int i = 0; slot >= 0 && this.pendingIds != null && i < this.pendingIds.length; i++) {
                if (this.pendingIds[i] == baseResType[slot] || this.pendingIds[i] == altResType[slot]) {
                    // Only the first down event records a press; repeats reach the final return
                    // true and are swallowed. A disabled item records a null action, so its
                    // release does nothing.
                    if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                        this.pressedKeyCode = keyCode;
                        this.pressTime = keyEvent.getDownTime();
                        this.pressedTag = this.currentTag;
                        this.pressedAction = itemsRow.getChildAt(i).isEnabled() ? this.actions[i] : null;
                        return true;
                    }
                    if (keyEvent.getAction() == 1) {
                        Runnable runnable = this.pressedAction;
                        // The action runs only if the release has the same key and down time as
                        // the press, the tag is unchanged, the actions array still holds the same
                        // runnable at this index, and the item is still enabled. A setItems or
                        // setCurrentTag call between down and up therefore cancels the press.
                        boolean z = keyCode == this.pressedKeyCode && keyEvent.getDownTime() == this.pressTime && Objects.equals(this.pressedTag, this.currentTag) && runnable != null && runnable == this.actions[i] && itemsRow.getChildAt(i).isEnabled();
                        resetPress();
                        if (z && !keyEvent.isCanceled()) {
                            runnable.run();
                            return true;
                        }
                    }
                    return true;
                }
            }
            // A, X and Y are consumed even when no bar item matches, while B and Back fall through
            // to back handling.
            if (slot == 0 || slot == 2 || slot == 3) return true;
        }
        // This branch covers every key except A when no bar actions are set; in that A case the
        // remembered focus is clicked on release instead.
        if (this.actions != null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_BUTTON_A) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                WindowInsets insets = getRootWindowInsets();
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && insets != null && insets.isVisible(WindowInsets.Type.ime())) {
                    return false;
                }
                // Back is triggered on release only after its down event was seen here, so a
                // release whose down was not received here is ignored.
                if (keyEvent.getAction() == 0) {
                    this.backPressed = true;
                    return true;
                }
                if (keyEvent.getAction() == 1 && this.backPressed) {
                    this.backPressed = false;
                    handleBack();
                }
                return true;
            }
            return false;
        }
        // Down events for A are consumed without any action, and a canceled release does nothing.
        if (keyEvent.getAction() == 1 && !keyEvent.isCanceled()) {
            clickSavedFocus();
            return true;
        }
        return true;
    }

    /**
     * Same menu-first handling as the start of handleKeyEvent, without bar or back handling;
     * returns false for all other keys.
     */
    public final boolean handleMenuKey(KeyEvent keyEvent) {
        if (this.menu.handleKeyEvent(keyEvent)) {
            resetPress();
            return true;
        }
        if (keyEvent.getKeyCode() == 108) {
            resetPress();
            if (keyEvent.getAction() == 1) {
                this.menu.openMenu();
            }
            return true;
        }
        return false;
    }

    /**
     * Switching tags drops any pending press and saves the panel state under the old tag before
     * the new tag's state is restored. A ViewStateRestorer stored on the panel is unregistered
     * first. Passing null restores nothing, and saveState then does nothing until a tag is set
     * again.
     */
    public final void setCurrentTag(String str) {
        resetPress();
        saveState();
        Object tag = panel.getTag(R.id.viewStateSubscription);
        if (tag instanceof ViewStateRestorer) {
            ((ViewStateRestorer) tag).unregister();
        }
        this.currentTag = str;
        if (str != null) ((TvAwareActivity) getContext()).navigationHistory.restoreState(panel, str);
    }

    public final void saveState() {
        if (this.currentTag != null) ((TvAwareActivity) getContext()).navigationHistory.saveState(this.panel, this.currentTag);
    }

    /**
     * Remembers the current focus only if it is shown, outside the bar row (id sidebarItems), and
     * inside bodyLayout or titleBar; otherwise savedFocus keeps its previous value.
     */
    public final void recordFocus(Activity activity) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null || !currentFocus.isShown()) return;
        View iterView = currentFocus;
        while (iterView != null) {
            // Bar buttons are never stored as savedFocus.
            if (iterView.getId() == R.id.sidebarItems) return;
            if (iterView.getParent() instanceof View) iterView = (View) iterView.getParent();
            else iterView = null;
        }
        View firstParent = currentFocus;
        while (firstParent != null && firstParent != this.bodyLayout) {
            if (firstParent.getParent() instanceof View) firstParent = (View) firstParent.getParent();
            else firstParent = null;
        }
        if (firstParent == null) {
            View secondParent = currentFocus;
            while (secondParent != null && secondParent != this.titleBar) {
                if (secondParent.getParent() instanceof View) secondParent = (View) secondParent.getParent();
                else secondParent = null;
            }
            if (secondParent == null) return;
        }
        this.savedFocus = currentFocus;
    }

    /**
     * ids, labels, actions and enabled must have the same length, with index i describing one bar
     * button. Nothing happens while a dialog is shown or the menu is open. The row is rebuilt only
     * when ids or labels differ from the cache; otherwise only enabled state and opacity change,
     * and the existing row views are kept.
     */
    public final void setItems(int[] ids, String[] labels, Runnable[] actions, boolean[] enabled) {
        if (DialogStack.hasDialogs((Activity) getContext()) || isMenuOpen()) return;
        final long mySerial = ++updateSerial;
        // If already updating, this request is posted to run later
        if (this.updating) {
            // Arrays are cloned so that later changes by the caller do not reach the deferred
            // request, which also carries this call's serial and tag.
            final String path = this.currentTag;
            final int[] ids2 = ids.clone();
            final String[] labels2 = labels.clone();
            final Runnable[] actions2 = actions.clone();
            final boolean[] enabled2 = enabled.clone();
            post(new DialogRefreshTask(this, mySerial, path, ids2, labels2, actions2, enabled2));
            return;
        }

        this.updating = true;
        try {
            // actions is kept by reference while ids are cloned; handleKeyEvent compares the
            // pressed runnable with this array by identity.
            this.actions = actions;
            this.pendingIds = ids.clone();

            // If the set is identical to what's already there, just update states
            boolean sameItems = java.util.Arrays.equals(this.lastIds, ids)
                    && java.util.Arrays.equals(this.lastLabels, labels);

            if (!sameItems) {
                this.lastIds = ids.clone();
                this.lastLabels = labels.clone();
                itemsRow.removeAllViews();
                for (int i = 0; i < ids.length; i++) {
                    final int idx = i;
                    // Each child's click handler is built with its index, so child order must stay
                    // aligned with actions and pendingIds.
                    itemsRow.addView(createMenuItem(getContext(), ids[i], labels[i], new DispatchRunnable2(idx, 4, this)));
                }
            }
            for (int i = 0; i < ids.length; i++) {
                itemsRow.getChildAt(i).setEnabled(enabled[i]);
                // Disabled items stay in the row and in key matching, but they are dimmed to 45%
                // opacity and record no action on press.
                itemsRow.getChildAt(i).setAlpha(enabled[i] ? 1f : 0.45f);
            }
        } finally {
            // Cleared in finally so that an exception during the rebuild does not leave later
            // calls deferred forever.
            this.updating = false;
        }
    }
}
