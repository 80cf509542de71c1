/*
 * Handles keys in a touch-control settings dialog, with two modes chosen by whether textState
 * holds a value. With no value, keys navigate: L1 and R1 change page, up and down move the
 * selection, left, right and confirm keys step the selected setting, Y and Start apply a
 * controller binding, and Back, Escape or B close the dialog. While text is being edited, confirm
 * keys write it into the control properties, and every exit hides the input through hideDialogIme.
 * Only key-up events act; the same keys on other actions are consumed with no effect.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    /**
     * Holds a value only while text is being edited; that null check picks the mode.
     */
    public final D.l0_2 textState;
    /**
     * Selected option row on the current page; it resets to 0 whenever the page changes.
     */
    public final D.j0_2 selectionIndex;
    public final D.j0_2 pageIndex;
    /**
     * Current control properties; replaced with a new copy when edited text is committed.
     */
    public final D.l0_2 dataState;
    public final D.l0_2 filterState;
    /**
     * Holds the dialog so the listener can dismiss it or hide its input.
     */
    public final W1.t_2 dialogRef;
    public final Activity activity;
    public final e2.a0_2 controller;
    public final TouchControl callback;

    public DialogKeyListener(D.j0_2 selectionIndex, D.j0_2 pageIndex,
                             D.l0_2 textState,
                             D.l0_2 dataState,
                             D.l0_2 filterState,
                             W1.t_2 dialogRef, Activity activity,
                             e2.a0_2 controller, TouchControl callback) {
        this.textState = textState;
        this.selectionIndex = selectionIndex;
        this.pageIndex = pageIndex;
        this.dataState = dataState;
        this.filterState = filterState;
        this.dialogRef = dialogRef;
        this.activity = activity;
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Events flagged by shouldSwallow are consumed first, for every action and in both modes.
        if (KeyEventHandlers.shouldSwallow(event)) {
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_UP) {
            // Every key handled on key up also consumes its other actions.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER ||
                    keyCode == KeyEvent.KEYCODE_BUTTON_Y || keyCode == KeyEvent.KEYCODE_BUTTON_START ||
                    keyCode == KeyEvent.KEYCODE_ESCAPE ||
                    keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A ||
                    keyCode == KeyEvent.KEYCODE_BUTTON_B ||
                    keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_R1 ||
                    keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
            // Unlisted keys pass through on their non-up actions so default handling still sees
            // them.
            return false;
        }
        if (textState.getValue() == null) {
            // Back skips every branch below and reaches the dismiss at the end, as Escape and B
            // also do.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Steps the selected setting by +1, the same action as right, A, numpad enter
                    // and D-pad center.
                    EmulatorUtils.applyControlSetting(selectionIndex, dataState, activity, pageIndex, textState, filterState, 1);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BUTTON_Y || keyCode == KeyEvent.KEYCODE_BUTTON_START) {
                    // Y and Start apply the controller binding instead of stepping the setting.
                    EmulatorUtils.applyControllerBinding(controller, callback, dataState, dialogRef);
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_ESCAPE) {
                    if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                        EmulatorUtils.applyControlSetting(selectionIndex, dataState, activity, pageIndex, textState, filterState, 1);
                        return true;
                    }
                    if (keyCode != KeyEvent.KEYCODE_BUTTON_B) {
                        var tabs = LabelResource.entries;
                        if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                            // L1 moves one page back through LabelResource.entries via wrapIndex.
                            // The selection resets because the new page has its own option list.
                            int c = ControlSettings.wrapIndex(pageIndex.g(), tabs.size(), -1);
                            pageIndex.h(c);
                            selectionIndex.h(0);
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
                            int c = ControlSettings.wrapIndex(pageIndex.g(), tabs.size(), 1);
                            pageIndex.h(c);
                            selectionIndex.h(0);
                            return true;
                        }
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP -> {
                                // The option count is recomputed on every press from the current
                                // page and data, so the wrap follows the list as it is now.
                                int next = ControlSettings.wrapIndex(selectionIndex.g(),
                                        EmulatorUtils.getSettingOptions(activity, pageIndex, dataState).size(), -1);
                                selectionIndex.h(next);
                                return true;
                            }
                            case KeyEvent.KEYCODE_DPAD_DOWN -> {
                                int next = ControlSettings.wrapIndex(selectionIndex.g(),
                                        EmulatorUtils.getSettingOptions(activity, pageIndex, dataState).size(), 1);
                                selectionIndex.h(next);
                                return true;
                            }
                            case KeyEvent.KEYCODE_DPAD_LEFT -> {
                                // Left steps the selected setting by -1, the only backward step.
                                EmulatorUtils.applyControlSetting(selectionIndex, dataState, activity, pageIndex, textState, filterState, -1);
                                return true;
                            }
                            case KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                EmulatorUtils.applyControlSetting(selectionIndex, dataState, activity, pageIndex, textState, filterState, 1);
                                return true;
                            }
                            case KeyEvent.KEYCODE_DPAD_CENTER -> {
                                EmulatorUtils.applyControlSetting(selectionIndex, dataState, activity, pageIndex, textState, filterState, 1);
                                return true;
                            }
                            default -> {
                                // Keys not listed stay unhandled and go to the dialog's default
                                // handling.
                                return false;
                            }
                        }
                    }
                }
            }
            ((AlertDialog) dialogRef.e).dismiss();
            // Back, Escape and B in navigation mode all end here, after the dismiss.
            return true;
        }
        // In edit mode Back cancels the edit without saving the text.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EmulatorUtils.hideDialogIme(textState, dialogRef);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_BUTTON_START ||
                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            // Confirm keys commit the edit: the properties are copied with the edited text and the
            // filter value, and then the input is hidden.
            String nt = (String) textState.getValue();
            if (nt != null) {
                dataState.setValue(ControlSettings.copyWithValue(
                        (TouchControlProperties) dataState.getValue(), nt,
                        (String) filterState.getValue()));
            }
            EmulatorUtils.hideDialogIme(textState, dialogRef);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            EmulatorUtils.hideDialogIme(textState, dialogRef);
            return true;
        }
        // Other keys in edit mode are left unhandled.
        return false;
    }
}
