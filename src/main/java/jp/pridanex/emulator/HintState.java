/*
 * Hosts an in-game menu overlay that takes one of two forms. In TV mode it is a TvTabBar strip;
 * otherwise it is a BladeView drawer with a dimming scrim view behind it. Both forms are built
 * from the same titles, actions and runnables, and refreshLayout chooses which one is visible,
 * rebuilding the tab bar when screen density changes. test and handleKeyEvent filter touches and
 * keys, so only input aimed at the visible menu is consumed and the rest reaches whatever lies
 * below. While attached, a broadcast receiver keeps the profile name and gamerscore current in
 * both forms.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import app.animation.BladeNavigationItem;
import app.animation.CancelAllWorkSupplier;
import app.animation.Direction;
import app.animation.FocusBounds;
import app.animation.FocusTarget;
import app.animation.ViewTask;
import app.animation.BladeView;
import app.animation.ProfileInfo;
import app.layout.ComponentHelper;
import kotlin.text.StringsKt;

/**
 * Implements FloatPredicate through test, which decides which points of the overlay accept
 * touches.
 */
public final class HintState extends FrameLayout implements FloatPredicate {
    public static final int STABILITY;
    /**
     * Profile name and gamerscore built by refreshProfile; null when no profile JSON could be
     * read.
     */
    public ProfileInfo profileInfo;
    /**
     * Activity button row whose children are currently replaced by menu shortcuts; non-null
     * exactly while a hide by setActivityButtonsHidden is in effect.
     */
    public LinearLayout root;
    /**
     * Parallel arrays: index i of alphaPrimitives and actions together form sidebar item i, so
     * actions must be at least as long as alphaPrimitives.
     */
    public final String[] alphaPrimitives;
    public final String[] actions;
    public final Runnable[] booleanPrimitives;
    public final Runnable fallbackAction;
    /**
     * TV-mode tab bar; refreshLayout replaces it with a new instance when density changes, so a
     * reference held elsewhere can go stale.
     */
    public TvTabBar result;
    /**
     * Display density the current tab bar was built with; refreshLayout compares it with the live
     * density to detect a change.
     */
    public float state;
    /**
     * True when TV mode was in effect at the last refreshLayout; it selects which menu form every
     * method drives.
     */
    public boolean send;
    public final J1.z_2 layoutMode;
    /**
     * Key codes whose down event was taken while the sidebar handled input; the matching up event
     * is then consumed as well.
     */
    public final LinkedHashSet objects;
    /**
     * Original children of root, kept in their order so they can be put back when the shortcuts
     * are removed.
     */
    public final ArrayList remoteView;
    public final BroadcastHandler motionHelper;
    /**
     * Full-size black scrim behind the sidebar that starts fully transparent; its vertical extent
     * also bounds the touch area that test accepts.
     */
    public final View reference;
    public final BladeView profile;

    /**
     * Builds both menu forms from the same data and adds the scrim, the sidebar and the tab bar in
     * that order, so the tab bar draws on top. refreshLayout then shows only the form for the
     * current mode. The sidebar starts collapsed without animation, and a ControllerKeyTask is
     * posted so that it runs on the view's message queue after construction.
     */
    public HintState(final Context context, final String[] strArr, final String[] strArr2, final Runnable[] runnableArr, Runnable runnable) {
        super(context);
        this.alphaPrimitives = strArr;
        this.actions = strArr2;
        this.booleanPrimitives = runnableArr;
        this.fallbackAction = runnable;
        this.result = new TvTabBar(context, strArr, strArr2, runnableArr, runnable, new BooleanConsumer(this, 1));
        this.state = this.getResources().getDisplayMetrics().density;
        this.send = TvDisplayController.isTvMode(context);
        this.layoutMode = J1.z_2.d;
        this.objects = new LinkedHashSet();
        this.remoteView = new ArrayList();
        this.motionHelper = new BroadcastHandler(2, this);
        final View view = new View(context);
        view.setBackgroundColor(0xFF000000);
        view.setAlpha(0.0f);
        view.setClickable(false);
        this.reference = view;
        final ArrayList<BladeNavigationItem> list = new ArrayList<>();
        // One sidebar item per title; each ControlsActionTask is given the item's index, tying a
        // click back to the same position in the arrays.
        for (int index = 0; index <= this.alphaPrimitives.length - 1; index++) {
            list.add(new BladeNavigationItem(this.alphaPrimitives[index], this.actions[index], new ControlsActionTask(this, index, 4)));
        }
        final String string = context.getString(2131558851);
        final String string2 = context.getString(2131559614);
        final String string3 = context.getString(17039370);
        final String string4 = context.getString(17039360);
        final ProviderAction providerAction = new ProviderAction(this, 0);
        final ProviderAction providerAction2 = new ProviderAction(this, 1);
        final ProviderAction providerAction3 = new ProviderAction(this, 2);
        final DispatchFunction dispatchFunction = new DispatchFunction(0, this);
        this.profile = new BladeView(context, list, string, string2, string3, string4, providerAction, providerAction2, providerAction3, dispatchFunction);
        final BladeView profile = this.profile;
        final int n = 2131165280;
        final View viewById = profile.findViewById(n);
        // The view may be absent from the sidebar layout, and the accessibility binding is then
        // skipped.
        if (viewById != null) {
            AccessibilityUtil.bindAction(viewById, viewById, new UiActionRunner(0));
        }
        this.profile.setControllerHintsVisible(false);
        this.setLayoutDirection(0);
        this.setClipChildren(false);
        // Lifts the overlay 24dp on the Z axis so it sits above sibling views with lower
        // elevation.
        this.setTranslationZ((float) SettingsTransfer.dpToPx(context, 24.0f));
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // The scrim stops 48dp above the bottom, so that strip lies outside the area test accepts
        // while the sidebar is open.
        layoutParams.bottomMargin = SettingsTransfer.dpToPx(context, 48.0f);
        this.addView(view, layoutParams);
        // The sidebar keeps its preferred width at full height, while the tab bar spans the full
        // width at a fixed 144dp height.
        this.addView(this.profile, new FrameLayout.LayoutParams(this.profile.getPreferredWidth(), -1));
        this.addView(this.result, new FrameLayout.LayoutParams(-1, SettingsTransfer.dpToPx(context, 144.0f)));
        this.refreshLayout();
        view.setOnClickListener(new ClickActionListener(1, this));
        this.profile.collapse(false);
        this.post(new ControllerKeyTask(this, 2));
    }

    @Override
    public final boolean test(final float n, final float n2) {
        return this.send || this.profile.test(n - this.profile.getX(), n2 - this.profile.getY()) || (this.profile.expanded && n2 >= this.reference.getTop() && n2 < this.reference.getBottom() && n >= 0.0f && n < this.getWidth());
    }

    /**
     * Reports the open state of whichever form is active: the tab bar's focus flag in TV mode, and
     * the sidebar's expanded flag otherwise.
     */
    public final boolean isMenuOpen() {
        if (this.send) {
            return this.result.focusRequested;
        }
        return this.profile.expanded;
    }

    /**
     * In TV mode, opening moves focus into the tab bar. It saves the activity's focused view so
     * restoreFocus can return to it, notifies the focus callback and focuses the selected tab. A
     * call made while the bar already has focus returns early, so the saved view is never
     * overwritten with a tab.
     */
    public final void openMenu() {
        if (this.send) {
            final TvTabBar result = this.result;
            if (result.focusRequested) {
                return;
            }
            final Activity activity = DialogStack.findActivity(result.getContext());
            result.lastFocused = ((activity == null) ? null : activity.getCurrentFocus());
            result.focusRequested = true;
            result.focusCallback.accept(Boolean.TRUE);
            result.tabViews[result.selectedIndex].requestFocus();
            return;
        }
        BladeView.expand(this.profile);
    }

    /**
     * Closes only the active form; the TV branch hands focus back to the view saved when the menu
     * opened.
     */
    public final void closeMenu() {
        if (this.send) {
            this.result.restoreFocus();
            return;
        }
        this.profile.collapse(true);
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // Refusing an ACTION_DOWN (action code 0) outside the accepted area makes the overlay
        // transparent to that whole gesture. Later moves and ups are dispatched normally for
        // gestures whose down was accepted.
        if (motionEvent.getActionMasked() == 0 && !this.test(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Hiding saves the children of the activity's button row and replaces them with two menu
     * items; showing puts the saved children back in their original order. A second hide does
     * nothing because root is already set. If the activity or the row cannot be found, nothing
     * changes.
     */
    public final void setActivityButtonsHidden(boolean hidden) {
        if (!hidden) {
            final LinearLayout root = this.root;
            if (root != null) {
                root.removeAllViews();
                for (View view : (ArrayList<View>) this.remoteView) {
                    root.addView(view);
                }
            }
            // The list and root are reset even when root was null, which leaves the next hide
            // starting from a clean state.
            this.remoteView.clear();
            this.root = null;
            return;
        }
        if (this.root != null) {
            return;
        }
        final Activity activity = DialogStack.findActivity(this.getContext());
        if (activity == null) {
            return;
        }
        final LinearLayout root2 = (LinearLayout) activity.findViewById(2131165264);
        if (root2 == null) {
            return;
        }
        this.root = root2;
        // Children are copied out before removeAllViews so their references survive being
        // detached.
        final int childCount = root2.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root2.getChildAt(i);
            this.remoteView.add(child);
        }
        root2.removeAllViews();
        root2.addView(SidebarLayout.createMenuItem(this.getContext(), 2131099669, this.getContext().getString(2131558921), new ControllerKeyTask(this, 0)));
        root2.addView(SidebarLayout.createMenuItem(this.getContext(), 2131099670, this.getContext().getString(2131558914), new ControllerKeyTask(this, 1)));
    }

    /**
     * Returns true when the overlay consumes the key. In TV mode it takes the tab-switch keys and,
     * while the tab bar holds focus, its close and activate keys; anything else returns false. In
     * touch mode it takes every key while the sidebar is expanded, plus the release of any key
     * whose press the sidebar took.
     */
    public final boolean handleKeyEvent(final KeyEvent keyEvent) {
        if (this.send) {
            final TvTabBar result = this.result;
            final int keyCode = keyEvent.getKeyCode();
            // Key code 102 steps one tab back and 103 one tab forward, on release, wrapping with
            // floorMod: with 3 titles, stepping back from index 0 gives floorMod(-1, 3) = 2. Their
            // down events are consumed too.
            if (keyCode == 102 || keyCode == 103) {
                if (keyEvent.getAction() == 1 && !keyEvent.isCanceled()) {
                    result.restoreFocus();
                    result.selectTab(Math.floorMod(result.selectedIndex + (keyCode != 102 ? 1 : -1), result.tabKeys.length));
                }
                return true;
            }
            if (result.focusRequested) {
                // Key codes 97, 4 and 20 restore the focus saved in openMenu on release; their
                // down event is consumed as well.
                if (keyCode == 97 || keyCode == 4 || keyCode == 20) {
                    if (keyEvent.getAction() == 1) {
                        result.restoreFocus();
                    }
                    return true;
                }
                // Key codes 96 and 23 click the selected button on an uncancelled release, but
                // only if that button exists and is enabled.
                if (keyCode == 96 || keyCode == 23) {
                    if (keyEvent.getAction() == 1 && !keyEvent.isCanceled()) {
                        DialogStack.findActivity(result.getContext());
                        final View selectedButton = result.trackedView;
                        if (selectedButton != null && selectedButton.isEnabled()) {
                            selectedButton.performClick();
                        }
                    }
                    return true;
                }
            }
        }
        else {
            final Set objects = this.objects;
            // released is computed before the add below, so it is true only for the up event of a
            // key recorded earlier. That release is consumed even after the sidebar has collapsed.
            final boolean released = keyEvent.getAction() == 1 && objects.remove(Integer.valueOf(keyEvent.getKeyCode()));
            final BladeView profile = this.profile;
            if (profile.expanded || released) {
                if (keyEvent.getAction() == 0) {
                    // Down events reach this point only while the sidebar is expanded, because
                    // released can only be true for an up event.
                    objects.add(keyEvent.getKeyCode());
                }
                if (profile.expanded) {
                    // Keys other than 4, 97 and 111 navigate or activate inside the sidebar; those
                    // three collapse it further down.
                    if (keyEvent.getKeyCode() != 4 && keyEvent.getKeyCode() != 97 && keyEvent.getKeyCode() != 111) {
                        final ComponentHelper componentHelper = profile.motionHelper;
                        final int keyCode = keyEvent.getKeyCode();
                        final Direction left = Direction.Left;
                        final Direction right = Direction.Right;
                        final Direction direction;
                        // Key codes 19 to 22 map to the four directions; any other key leaves
                        // direction null and is then checked as an activate key.
                        switch (keyCode) {
                            case 19:
                                direction = Direction.Up;
                                break;
                            case 20:
                                direction = Direction.Down;
                                break;
                            case 21:
                                direction = left;
                                break;
                            case 22:
                                direction = right;
                                break;
                            default:
                                direction = null;
                                break;
                        }
                        if (direction != null) {
                            if (keyEvent.getAction() == 0) {
                                final View focusedView = componentHelper.findFocusedView();
                                // Left and right on a focused SeekBar or EditText return without
                                // moving focus.
                                if (focusedView instanceof SeekBar ? direction == left || direction == right
                                        : focusedView instanceof EditText && (direction == left || direction == right)) {
                                    return true;
                                }
                                final View container = (LinearLayout) ((CancelAllWorkSupplier) componentHelper.payload).value;
                                final List focusableViews = componentHelper.getFocusableViews(container);
                                // When the active container has nothing focusable, the key is
                                // consumed and nothing moves.
                                if (focusableViews.isEmpty()) {
                                    return true;
                                }
                                final View focus = container.findFocus();
                                int focusedIndex = -1;
                                int position = 0;
                                for (FocusTarget entry : (List<FocusTarget>) focusableViews) {
                                    if (entry.view == focus) {
                                        focusedIndex = position;
                                        break;
                                    }
                                    position++;
                                }
                                // When focus is not on any listed view, the press only places
                                // focus near the container instead of moving it.
                                if (focusedIndex < 0) {
                                    componentHelper.requestFocusNearest(container);
                                    return true;
                                }
                                final ArrayList bounds = new ArrayList<>();
                                for (Object entry : focusableViews) {
                                    bounds.add(((FocusTarget) entry).bounds);
                                }
                                Integer selectedIndex;
                                if (focusedIndex >= 0 && focusedIndex < bounds.size()) {
                                    final FocusBounds focusBounds = (FocusBounds) bounds.get(focusedIndex);
                                    float best = Float.MAX_VALUE;
                                    int index = 0;
                                    selectedIndex = null;
                                    // Pick the nearest view ahead in the pressed direction, favouring ones that line up with the current one.
                                    for (Object item : bounds) {
                                        final FocusBounds candidate = (FocusBounds) item;
                                        if (index != focusedIndex) {
                                            final int ordinal = direction.ordinal();
                                            float ahead;
                                            float behind;
                                            // For ordinal 0 a candidate must have a smaller centre
                                            // Y, for 1 a larger centre Y, for 2 a smaller centre X
                                            // and for 3 a larger centre X; distance is the gap
                                            // along that axis.
                                            if (ordinal == 0) {
                                                ahead = focusBounds.centerY();
                                                behind = candidate.centerY();
                                            } else if (ordinal == 1) {
                                                ahead = candidate.centerY();
                                                behind = focusBounds.centerY();
                                            } else if (ordinal == 2) {
                                                ahead = focusBounds.centerX();
                                                behind = candidate.centerX();
                                            } else {
                                                ahead = candidate.centerX();
                                                behind = focusBounds.centerX();
                                            }
                                            final float distance = ahead - behind;
                                            // Candidates level with or behind the current view
                                            // along the axis are skipped.
                                            if (!(distance <= 0.0f)) {
                                                float offset;
                                                boolean overlaps;
                                                if (ordinal == 0 || ordinal == 1) {
                                                    offset = Math.abs(candidate.centerX() - focusBounds.centerX());
                                                    overlaps = !(candidate.left >= focusBounds.right || candidate.right <= focusBounds.left);
                                                } else {
                                                    offset = Math.abs(candidate.centerY() - focusBounds.centerY());
                                                    overlaps = !(candidate.top >= focusBounds.bottom || candidate.bottom <= focusBounds.top);
                                                }
                                                // Example for ordinal 0 from centre (100,100): a
                                                // candidate at (130,40) whose horizontal span
                                                // overlaps scores 30×0.45 + 60 − 12 = 61.5. One at
                                                // (300,70) without overlap scores 200×0.45 + 30 =
                                                // 120, so the farther but better-aligned candidate
                                                // wins.
                                                final float score = offset * 0.45f + distance - (overlaps ? 12.0f : 0.0f);
                                                // Strict less-than keeps the earliest candidate in
                                                // list order when two scores tie.
                                                if (score < best) {
                                                    selectedIndex = index;
                                                    best = score;
                                                }
                                            }
                                        }
                                        index++;
                                    }
                                } else {
                                    selectedIndex = null;
                                }
                                if (selectedIndex != null) {
                                    final View target = ((FocusTarget) focusableViews.get(selectedIndex)).view;
                                    // If the target refuses focus, the key is still consumed and
                                    // no follow-up task is posted.
                                    if (!target.requestFocus()) {
                                        return true;
                                    }
                                    target.post(new ViewTask(0, target));
                                    return true;
                                }
                                // No target: scroll the nearest scrollable ancestor instead.
                                final ViewParent parent = ((FocusTarget) focusableViews.get(focusedIndex)).view.getParent();
                                View ancestor = parent instanceof View ? (View) parent : null;
                                // The walk stops at the first scroll view whose axis matches the
                                // direction. A ScrollView met on a horizontal move, or a
                                // HorizontalScrollView met on a vertical one, is passed over.
                                while (ancestor != null) {
                                    if (ancestor instanceof ScrollView) {
                                        final int ordinal = direction.ordinal();
                                        if (ordinal == 0) {
                                            final ScrollView scrollView = (ScrollView) ancestor;
                                            // Scrolls by 65% of the visible size, for example
                                            // 520px in an 800px-tall ScrollView, so 35% of the old
                                            // content stays in view.
                                            scrollView.smoothScrollBy(0, -(int) (scrollView.getHeight() * 0.65f));
                                            return true;
                                        }
                                        if (ordinal == 1) {
                                            final ScrollView scrollView = (ScrollView) ancestor;
                                            scrollView.smoothScrollBy(0, (int) (scrollView.getHeight() * 0.65f));
                                            return true;
                                        }
                                    } else if (ancestor instanceof HorizontalScrollView) {
                                        final int ordinal = direction.ordinal();
                                        if (ordinal == 2) {
                                            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ancestor;
                                            horizontalScrollView.smoothScrollBy(-(int) (horizontalScrollView.getWidth() * 0.65f), 0);
                                            return true;
                                        }
                                        if (ordinal == 3) {
                                            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ancestor;
                                            horizontalScrollView.smoothScrollBy((int) (horizontalScrollView.getWidth() * 0.65f), 0);
                                            return true;
                                        }
                                    }
                                    final ViewParent next = ancestor.getParent();
                                    ancestor = next instanceof View ? (View) next : null;
                                }
                                // Consumed even when no matching scrollable ancestor was found.
                                return true;
                            }
                            // Up events of direction keys are consumed without acting, since
                            // navigation happens on the down event.
                            return true;
                        }
                        final int keyCode1 = keyEvent.getKeyCode();
                        // Key codes 96, 23, 66 and 160 activate the focused view; any other
                        // non-direction key is consumed here.
                        if (keyCode1 != 96 && keyCode1 != 23 && keyCode1 != 66 && keyCode1 != 160) {
                            final int keyCode2 = keyEvent.getKeyCode();
                            if (keyCode2 != 97 && keyCode2 != 4 && keyCode2 != 111 || keyEvent.getAction() != 1) {
                                return true;
                            }
                            profile.collapse(true);
                            return true;
                        }
                        // A focused EditText is left alone, and only the up event acts, so holding
                        // the key does not click repeatedly.
                        if (componentHelper.findFocusedView() instanceof EditText || keyEvent.getAction() != 1) {
                            return true;
                        }
                        final View focusedView = componentHelper.findFocusedView();
                        // No focus or a focused SeekBar does nothing; any other focused view is
                        // clicked.
                        if (focusedView == null || focusedView instanceof SeekBar) {
                            return true;
                        }
                        if (focusedView instanceof EditText) {
                            focusedView.requestFocus();
                            focusedView.performClick();
                            return true;
                        }
                        focusedView.performClick();
                        return true;
                    }
                    // Keys 4, 97 and 111 collapse the sidebar on their first down only, ignoring
                    // auto-repeats; their release is then consumed through objects.
                    if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                        profile.collapse(true);
                        return true;
                    }
                }
                return true;
            }
        }
        // Reached in touch mode when the sidebar is collapsed and the key was not recorded, and in
        // TV mode for keys the tab bar does not take.
        return false;
    }

    /**
     * Brings the overlay in line with the current TV mode and density. closeMenu runs before send
     * is updated, so it closes the form that was active under the old mode. A density change
     * rebuilds the tab bar, after first restoring its focus, because its 144dp height was
     * converted to pixels with the old density.
     */
    public final void refreshLayout() {
        if (this.send != TvDisplayController.isTvMode(this.getContext())) {
            this.closeMenu();
        }
        if (this.state != this.getResources().getDisplayMetrics().density) {
            this.result.restoreFocus();
            this.removeView(this.result);
            final Context context = this.getContext();
            final BooleanConsumer menuStateCallback = new BooleanConsumer(this, 0);
            final String[] alphaPrimitives = this.alphaPrimitives;
            this.result = new TvTabBar(context, alphaPrimitives, this.actions, this.booleanPrimitives, this.fallbackAction, menuStateCallback);
            this.addView(this.result, new FrameLayout.LayoutParams(-1, SettingsTransfer.dpToPx(this.getContext(), 144.0f)));
            this.state = this.getResources().getDisplayMetrics().density;
        }
        this.send = TvDisplayController.isTvMode(this.getContext());
        // Visibility 8 hides a view and 0 shows it: exactly one of the sidebar and the tab bar is
        // shown, and the scrim follows the sidebar.
        this.profile.setVisibility(this.send ? 8 : 0);
        this.result.setVisibility(this.send ? 0 : 8);
        this.refreshProfile();
        this.reference.setVisibility(this.send ? 8 : 0);
        // Descendant focus is blocked (393216) only in touch mode with the sidebar collapsed, so
        // focus searches cannot land in the collapsed drawer; otherwise descendants take focus
        // after the overlay (262144).
        this.setDescendantFocusability(this.send ? 262144 : ((!this.profile.expanded) ? 393216 : 262144));
    }

    /**
     * Reads the user profile JSON and derives a display name. optString gives an empty string for
     * a missing name, so a blank or absent name falls back to a string resource, while a missing
     * file leaves the name null. profileInfo then holds the name and gamerscore, or is null
     * without a file. Finally the sidebar header and the tab bar's name and score views are
     * refreshed; without a profile the score view is emptied.
     */
    public final void refreshProfile() {
        final JSONObject playerJsonFile = EmulatorUtils.readUserProfile(this.getContext());
        String optString;
        if (playerJsonFile != null && (optString = playerJsonFile.optString("name")) != null) {
            if (StringsKt.isBlank(optString)) {
                optString = this.getContext().getString(2131559151);
            }
        } else {
            optString = null;
        }
        this.profileInfo = optString != null ? new ProfileInfo(playerJsonFile != null ? playerJsonFile.optLong("gamerscore") : 0L, optString) : null;
        this.profile.updateHeader();
        final TvTabBar result = this.result;
        final ProfileInfo info = this.profileInfo;
        final long gamerscore = info != null ? info.gamerscore : 0L;
        result.titleView.setText(optString == null ? result.getContext().getString(2131559614) : optString);
        result.subtitleView.setText(optString == null ? "" : result.getContext().getString(2131559154, Long.valueOf(gamerscore)));
    }

    /**
     * Registers for the player-changed broadcast while attached, then refreshes at once so the
     * display is current from the moment of attaching, not only after the next broadcast.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Context context = this.getContext();
        final IntentFilter intentFilter = new IntentFilter(EmulatorUtils.getPlayerChangedAction(this.getContext()));
        ReceiverHelper.registerReceiver(context, this.motionHelper, intentFilter);
        this.refreshProfile();
    }

    /**
     * Undoes what attaching and running set up: the receiver registered in onAttachedToWindow, the
     * buttons swapped in by setActivityButtonsHidden, the recorded key presses and any running
     * scrim animation. Unregistering depends on the receiver having been registered at attach.
     */
    @Override
    public final void onDetachedFromWindow() {
        this.getContext().unregisterReceiver(this.motionHelper);
        this.setActivityButtonsHidden(false);
        this.objects.clear();
        this.reference.animate().cancel();
        super.onDetachedFromWindow();
    }

    static {
        STABILITY = 0;
    }

}
