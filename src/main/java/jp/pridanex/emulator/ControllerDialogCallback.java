/*
 * Takes a loaded controller layout with its imported JSON and shows a confirmation dialog before
 * the layout is applied to the given slot. The dialog content goes in a container wrapped in a
 * ScrollView. It holds a description, a passive preview and a note naming the slot. Only the
 * positive button hands the slot, layout and JSON on, through ControlsDialogClickListener; cancel
 * passes a null listener and just dismisses.
 */
package jp.pridanex.emulator;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class ControllerDialogCallback implements V1.c_2 {
    public final ControlsActivity activity;
    public final int slot;

    public ControllerDialogCallback(ControlsActivity activity, int slot) {
        this.activity = activity;
        this.slot = slot;
    }

    @Override
    public final Object g(Object result) {
        ControlsActivity activity = this.activity;
        int slot = this.slot;
        // The result must be an I1.h_2 whose d holds the TouchLayout and whose e holds the
        // imported JSON string.
        I1.h_2 pair = (I1.h_2) result;
        TouchLayout layout = (TouchLayout) pair.d;
        String importedLayoutJson = (String) pair.e;
        ViewGroup script = SettingsTransfer.createColumn(activity);
        Object displayName = layout.displayName;
        Object controlsCount = layout.controls.size();
        // The description formats the display name, author, control count and slot name, in that
        // order, into the localized string.
        script.addView(SettingsTransfer.createLabel(activity,
                activity.getString(R.string.controls_layout_controller_description, new Object[]{displayName, layout.author, controlsCount, activity.getSlotName(slot)}),
                16, -854541, false),
                SettingsTransfer.createLayoutParams(activity, -2, 12));
        var preview = new PassiveTouchView(activity, new VisibilityListener(0, layout), new NoOpListener());
        preview.reloadSettings();
        preview.setFocusable(false);
        // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO; with focus off, this keeps the preview out of
        // navigation and accessibility.
        preview.setImportantForAccessibility(2);
        // Full width (-1) and a fixed height of 180 dp.
        script.addView(preview, new LinearLayout.LayoutParams(-1, SettingsTransfer.dpToPx(activity, 180.0f)));
        script.addView(SettingsTransfer.createLabel(activity, activity.getString(R.string.controller_layout_apply_note, activity.getSlotName(slot)), 15, -4669252, false));
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(script);
        new DialogBuilder(activity).setTitle(R.string.controller_layout_apply_title).setView(scrollView).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.editor_apply, new ControlsDialogClickListener(activity, slot, layout, importedLayoutJson)).show();
        return I1.o_2.a;
    }
}
