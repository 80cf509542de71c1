/*
 * Builds the TV top bar: a profile button and name and status text pinned top-right, and a
 * scrollable, centered row of tab labels along the bottom. The selected tab is read from the host
 * activity's intent at construction and written back on every selection, so a later bar built with
 * the same intent opens on that tab. refreshTabs recolors the labels and puts an indicator
 * drawable under the selected one. selectTab runs a back-handling check and a sidebar check before
 * switching and running the tab's action. A global focus listener is registered only while the bar
 * is attached, and detaching ends any focus tracking through restoreFocus.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Top tab bar for the TV shell: centered tabs with an indicator under the selected
 * one, plus an account profile button and user info at the top-right.
 */
public final class TvTabBar extends FrameLayout {

    public static final int FIRST_TAB = 0;

    /**
     * The view that held focus before tracking began; restoreFocus returns focus to it and then
     * clears it.
     */
    public View lastFocused;

    public View trackedView;

    /**
     * True while focus tracking is active; restoreFocus does nothing unless it is set.
     */
    public boolean focusRequested;

    public final FocusTrackingListener focusListener = new FocusTrackingListener(this, 2);

    /** Tab keys aligned with {@code tabViews} and {@code tabActions}. */
    public final String[] tabKeys;

    /** Side effect per tab, invoked whenever the tab is selected. */
    public final Runnable[] tabActions;

    /**
     * Receives Boolean.FALSE when focus tracking ends.
     */
    public final Consumer focusCallback;

    /**
     * One label per tab key, in the same order.
     */
    public final TextView[] tabViews;

    /**
     * Index into tabKeys of the highlighted tab.
     */
    public int selectedIndex;

    public final TextView titleView;

    public final TextView subtitleView;

    public TvTabBar(final Context context,
            final String[] tabKeys,
            final String[] labels,
            final Runnable[] tabActions,
            final Runnable onProfileClick,
            final Consumer focusCallback) {
        super(context);
        setId(R.id.tab_strip);
        this.tabKeys = tabKeys;
        this.tabActions = tabActions;
        this.focusCallback = focusCallback;
        // Sized from tabKeys; labels and tabActions need at least as many entries, or the label
        // loop or selectTab throws ArrayIndexOutOfBoundsException.
        tabViews = new TextView[tabKeys.length];

        // Honor a tab stored in the activity's intent, else open on the first tab.
        final Activity host = DialogStack.findActivity(context);
        // Looks first for the x360.tv.tab extra and falls back to metro_page; with no host
        // activity or neither extra, preferred stays null and matches no key.
        String preferred = host == null ? null : host.getIntent().getStringExtra("x360.tv.tab");
        if (preferred == null && host != null) {
            preferred = host.getIntent().getStringExtra("metro_page");
        }
        int restored = FIRST_TAB;
        // The loop does not break, so if keys repeat the last match wins; an unknown key keeps
        // FIRST_TAB.
        for (int i = 0; i < tabKeys.length; i++) {
            if (tabKeys[i].equals(preferred)) {
                restored = i;
            }
        }
        selectedIndex = restored;

        // Account profile button (top-right).
        final ImageView profile = new ImageView(context);
        profile.setId(R.id.profile_button);
        profile.setImageDrawable(IconView.renderIcon(48, context, "user"));
        profile.setContentDescription(context.getString(R.string.metro_profile_button));
        SettingsTransfer.setRowBackground(profile, 0xFF245232);
        profile.setOnClickListener(new FolderClickListener(this, host, onProfileClick, 8));
        final LayoutParams profileParams = new LayoutParams(
                SettingsTransfer.dpToPx(context, 56),
                SettingsTransfer.dpToPx(context, 56),
                Gravity.TOP | Gravity.RIGHT);
        profileParams.topMargin = SettingsTransfer.dpToPx(context, 16);
        profileParams.rightMargin = SettingsTransfer.dpToPx(context, 24);
        addView(profile, profileParams);

        // Username and status beside the profile button.
        final LinearLayout info = SettingsTransfer.createColumn(context);
        info.setGravity(Gravity.RIGHT);
        titleView = SettingsTransfer.createLabel(context, "", 18, 0xFFF2F5F3, true);
        subtitleView = SettingsTransfer.createLabel(context, "", 14, 0xFFB8C0BC, false);
        titleView.setId(R.id.profile_username);
        subtitleView.setId(R.id.profile_status);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        info.addView(titleView);
        info.addView(subtitleView);
        final LayoutParams infoParams = new LayoutParams(
                SettingsTransfer.dpToPx(context, 210), SettingsTransfer.dpToPx(context, 56), Gravity.TOP | Gravity.RIGHT);
        infoParams.topMargin = SettingsTransfer.dpToPx(context, 16);
        // The 92 dp right margin is the profile button's 24 dp margin plus its 56 dp width plus 12
        // dp of gap, so the text sits just left of the button.
        infoParams.rightMargin = SettingsTransfer.dpToPx(context, 92);
        addView(info, infoParams);
        AccessibilityUtil.bindAction(profile, profile, new UiActionRunner(11));

        final HorizontalScrollView tabScroller = new HorizontalScrollView(context);
        tabScroller.setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the tab row to the scroller's width when the row is narrower,
        // which lets the centered gravity center the tabs; a wider row scrolls instead.
        tabScroller.setFillViewport(true);

        final LinearLayout tabs = SettingsTransfer.createRow(context);
        tabs.setGravity(Gravity.CENTER);
        tabs.setPadding(SettingsTransfer.dpToPx(context, 24), 0, SettingsTransfer.dpToPx(context, 24), 0);

        for (int i = 0; i < tabKeys.length; i++) {
            final TextView tab = SettingsTransfer.createLabel(context, labels[i], 24, 0xFFF2F5F3, false);
            tab.setSingleLine(true);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(SettingsTransfer.dpToPx(context, 12), 0, SettingsTransfer.dpToPx(context, 12), 0);
            SettingsTransfer.setRowBackground(tab, 0);
            final int index = i;
            tab.setOnClickListener(new ClickDispatcher2(this, index, 4));
            AccessibilityUtil.bindAction(tab, tab, new UiActionRunner(11));
            tabViews[i] = tab;
            tabs.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        tabScroller.addView(tabs, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(tabScroller, new LayoutParams(
                LayoutParams.MATCH_PARENT, SettingsTransfer.dpToPx(context, 48), Gravity.BOTTOM));

        // Applies the selection restored from the intent to the new labels.
        refreshTabs();
    }

    public void selectTab(final int index) {
        final Activity host = DialogStack.findActivity(getContext());
        // Returns early when handleBack reports false for the host; with no host activity this
        // check is skipped.
        if (host != null && !DialogStack.handleBack(host)) {
            return;
        }
        // Skip while an attached sidebar does not accept the tab change.
        if (host instanceof TvAwareActivity) {
            final SidebarLayout sidebar = ((TvAwareActivity) host).navigationView;
            if (sidebar != null && sidebar.isAttachedToWindow() && !sidebar.backEnabled.getAsBoolean()) {
                return;
            }
        }
        // Selection, redraw, intent update and action run in this order, so the action sees the
        // new selectedIndex and the intent already names the new tab.
        selectedIndex = index;
        refreshTabs();
        if (host != null) {
            host.getIntent().putExtra("x360.tv.tab", tabKeys[index]);
        }
        // The action runs even when the chosen tab was already selected.
        tabActions[index].run();
    }

    /** Ends focus tracking and restores the previously focused view, if it is still shown. */
    public void restoreFocus() {
        if (!focusRequested) {
            return;
        }
        focusRequested = false;
        // The callback is told before focus moves.
        focusCallback.accept(Boolean.FALSE);
        // isShown is false when the view or an ancestor is hidden or the view is detached, and in
        // that case focus is cleared from this bar instead.
        if (lastFocused != null && lastFocused.isShown()) {
            lastFocused.requestFocus();
        } else {
            clearFocus();
        }
        lastFocused = null;
    }

    public void refreshTabs() {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == selectedIndex ? 0xFFF2F5F3 : 0xFFB8C0BC);
            tabViews[i].setSelected(i == selectedIndex);
            // The selected tab gets a new ViewColorDrawable as its bottom compound drawable and
            // every other tab gets none, so only the selected tab shows an indicator.
            tabViews[i].setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, i == selectedIndex ? new ViewColorDrawable(this) : null);
        }
        // The follow-up task is posted to this view's queue instead of being run now, so it runs
        // after these changes.
        post(new UiTask2(10, this));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the tree observer keeps no listener for a
        // detached bar.
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
    }

    @Override
    public void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
        // Detaching ends any focus tracking that is still active before the view leaves the
        // window.
        restoreFocus();
        super.onDetachedFromWindow();
    }

}
