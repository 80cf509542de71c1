/*
 * The composed body of a touch control's property dialog (ControlDialogHandler kind 0): hands
 * ControlSettings.DialogContent the dialog's state and the actions on it. Choosing a page resets
 * the selected row; choosing a row selects it; a row's change steps its value (as the dialog's
 * keys do through EmulatorUtils.applyControlSetting); a row's reset puts back the value the
 * control had when the dialog opened. Text edits are committed or cancelled, the edited control
 * is applied through applyControl, and back closes the dialog.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

public final class ControlDialogContent implements V1.e_2 {
    /** The selected property page. */
    public final D.j0_2 pageIndex;
    /** The selected row of the page. */
    public final D.j0_2 rowIndex;
    /** The control's properties being edited (TouchControlProperties). */
    public final D.l0_2 properties;
    /** The key of the row whose text is being edited, or null. */
    public final D.l0_2 editingKey;
    /** The text being typed for that row. */
    public final D.l0_2 editingValue;
    public final W1.t_2 dialogRef;
    public final Activity activity;
    public final e2.a0_2 applyControl;
    public final TouchControl control;
    public final TouchControlProperties initial;

    public ControlDialogContent(D.j0_2 pageIndex, D.j0_2 rowIndex, D.l0_2 properties, D.l0_2 editingKey, D.l0_2 editingValue, W1.t_2 dialogRef, Activity activity, e2.a0_2 applyControl, TouchControl control) {
        this.pageIndex = pageIndex;
        this.rowIndex = rowIndex;
        this.properties = properties;
        this.editingKey = editingKey;
        this.editingValue = editingValue;
        this.dialogRef = dialogRef;
        this.activity = activity;
        this.applyControl = applyControl;
        this.control = control;
        this.initial = (TouchControlProperties) properties.getValue();
    }

    @Override
    public final Object f(Object composer, Object changed) {
        D.j0_2 pageIndex = this.pageIndex;
        D.j0_2 rowIndex = this.rowIndex;
        D.l0_2 properties = this.properties;
        V1.c_2 onPage = page -> {
            pageIndex.h(((Number) page).intValue());
            rowIndex.h(0);
            return I1.o_2.a;
        };
        V1.c_2 onRow = row -> {
            rowIndex.h(((Number) row).intValue());
            return I1.o_2.a;
        };
        V1.e_2 onChange = (row, step) -> {
            rowIndex.h(((Number) row).intValue());
            EmulatorUtils.applyControlSetting(rowIndex, properties, activity, pageIndex, editingKey, editingValue, ((Number) step).intValue());
            return I1.o_2.a;
        };
        V1.c_2 onReset = row -> {
            List original = ControlSettings.buildSettingItems(activity, (LabelResource) LabelResource.entries.get(pageIndex.g()), initial);
            SettingItem item = (SettingItem) original.get(((Number) row).intValue());
            properties.setValue(ControlSettings.copyWithValue((TouchControlProperties) properties.getValue(), item.key, item.value));
            return I1.o_2.a;
        };
        DialogDismisser dismiss = new DialogDismisser(dialogRef);
        ControlSettings.DialogContent((AlertDialog) dialogRef.e, control, pageIndex, rowIndex, properties, editingKey,
                editingValue, onPage, onRow, onChange, onReset,
                new SettingEditAction(editingValue, properties, editingKey, dialogRef),
                new CancelEditAction((androidx.compose.runtime.MutableState) editingKey, dialogRef),
                dismiss,
                new SettingEditAction(applyControl, control, properties, dialogRef),
                dismiss, (D.q_2) composer, D.b_2.s(1));
        return I1.o_2.a;
    }
}
