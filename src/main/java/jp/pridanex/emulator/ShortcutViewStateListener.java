/*
 * Handles two callbacks, and its fields change type with the role. As ValueListener, it passes a
 * chosen shortcut to ControllerShortcutsActivity.applyShortcut with the toggle, dialog and text
 * view. As ViewStringCallback, `accept` is called once per view with a key. It records the view's
 * string tag, whether the view holds focus, a running count of focusable views, and the scroll
 * state of list, recycler and scroll views.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public final class ShortcutViewStateListener implements ValueListener, ViewStringCallback {

    public final int kind;

    /**
     * A ControllerShortcutsActivity for `onValueChanged`; a Bundle that receives tag strings for
     * `accept`.
     */
    public final Object target;

    /**
     * An OverlayToggle in one role; in the other, the view whose focus is being recorded.
     */
    public final Object dialogHolder;

    /**
     * An AlertDialog, or the Bundle that receives focus entries and per-view state.
     */
    public final Object dialog;

    /**
     * A TextView, or a one-element int array that carries the counter across `accept` calls.
     */
    public final Object viewHolder;

    public ShortcutViewStateListener(Object target, Object dialogHolder, Object dialog, Object viewHolder, int i) {

        this.kind = i;

        this.target = target;

        this.dialogHolder = dialogHolder;

        this.dialog = dialog;

        this.viewHolder = viewHolder;

    }

    @Override
    public void onValueChanged(int keyCode, int current, boolean isDefault) {
        switch (this.kind) {
            case 0:
                ControllerShortcutsActivity activity = (ControllerShortcutsActivity)this.target;
                OverlayToggle target = (OverlayToggle)this.dialogHolder;
                AlertDialog dialog = (AlertDialog)this.dialog;
                activity.updateRow(target, dialog, (TextView)this.viewHolder, keyCode, current, isDefault);
                return;
            default:
                ControllerShortcutsActivity activity2 = (ControllerShortcutsActivity)this.target;
                OverlayToggle target2 = (OverlayToggle)this.dialogHolder;
                AlertDialog dialog2 = (AlertDialog)this.dialog;
                activity2.updateRow(target2, dialog2, (TextView)this.viewHolder, keyCode, current, isDefault);
                return;
        }
    }

    @Override
    public void accept(View view, String key) {
        // A view whose tag is a String copies it into the target Bundle under the same key.
        Object tag = view.getTag(2131165266);
        if (tag instanceof String) {
            ((Bundle)this.target).putString(key, (String)tag);
        }
        Bundle currentFocus = (Bundle) this.dialog;
        int[] counter = (int[])this.viewHolder;
        boolean infocus;
        // A view counts as focused if it is the recorded view itself, or an AdapterView that
        // contains it.
        if (view != this.dialogHolder) {
            if (view instanceof AdapterView && GameLibraryView.containsView(view, (View)this.dialogHolder)) {
                infocus = true;
            }
            else {
                infocus = false;
            }
        }
        else {
            infocus = true;
        }
        if (infocus) {
            currentFocus.putString("focus", key);
            // The ordinal is read before this view is counted, so it equals the number of counted
            // views visited earlier; the third counted view gets 2.
            currentFocus.putInt("focusOrdinal", counter[0]);
        }
        // Only focusable, enabled views with visibility 0 (View.VISIBLE) advance the counter.
        if (view.isFocusable() && view.isEnabled() && view.getVisibility() == 0) {
            counter[0] = counter[0] + 1;
        }
        Bundle state = new Bundle();
        if (view instanceof AbsListView) {
            AbsListView listView = (AbsListView) view;
            // An empty list stores no state under its key.
            if (listView.getCount() == 0) {
                return;
            }
            state.putBoolean("list", true);
            int first = listView.getFirstVisiblePosition();
            int selected = listView.getSelectedItemPosition();
            String selectedKey = null;
            state.putInt("first", first);
            state.putInt("selected", selected);
            // The first child's top offset, or 0 with no children; this also serves as
            // `selectedTop` when nothing is selected.
            state.putInt("top", listView.getChildCount() == 0 ? 0 : listView.getChildAt(0).getTop());
            state.putInt("selectedTop", listView.getSelectedView() == null ? state.getInt("top") : listView.getSelectedView().getTop());
            boolean sel = listView.getSelectedView() != null;
            state.putBoolean("selectedVisible", sel);
            Object firstKeyTag = listView.getTag(2131165268);
            // A List tag maps positions to keys; no tag, or an out-of-range position such as -1,
            // gives null.
            String firstKey = firstKeyTag instanceof List && first >= 0 && first < ((List<?>)firstKeyTag).size() ? (String) ((List<?>) firstKeyTag).get(first) : null;
            state.putString("firstKey", firstKey);
            Object selKeyTag = listView.getTag(2131165268);
            if (selKeyTag instanceof List && selected >= 0 && selected < ((List<?>)selKeyTag).size()) {
                selectedKey = (String) ((List<?>) selKeyTag).get(selected);
            }
            state.putString("selectedKey", selectedKey);
        }
        else if (view instanceof g1.b0_2) {
            // For this view type, the result of the layout manager's `d0` is stored under
            // "recycler"; without a manager an empty Bundle is still stored.
            g1.K_2 manager = ((g1.b0_2) view).getLayoutManager();
            if (manager != null) {
                state.putParcelable("recycler", manager.d0());
            }
        }
        else {
            if (!(view instanceof ScrollView) && !(view instanceof HorizontalScrollView)) {
                // Any other kind of view stores nothing under the key.
                return;
            }
            state.putInt("x", view.getScrollX());
            state.putInt("y", view.getScrollY());
        }
        // Each view's state goes under its own key in the same Bundle as the "focus" entries.
        currentFocus.putBundle(key, state);
    }
}
