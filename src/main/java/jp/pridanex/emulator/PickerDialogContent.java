/*
 * Composable content for a touch-control picker dialog. It builds the item list for the currently
 * selected LabelResource, keeps a list state scrolled to the focused item, and chooses controller
 * hints by whether an edit is in progress. Callback objects and state holders are passed in
 * through the constructor and forwarded to a remembered ActionDispatcher and to
 * PickerListContent. HintScaffold then draws the hints, the dialog and the list together.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

public final class PickerDialogContent implements V1.e_2 {

    /**
     * Index into LabelResource.ENTRIES that decides which group of items is built.
     */
    public final D.j0_2 selectedIndex;

    public final D.l0_2 properties;

    public final D.j0_2 focusedIndex;

    /**
     * A non-null value means an item is being edited, which switches the hints and the button
     * actions.
     */
    public final D.l0_2 editingState;

    public final SettingEditAction editAction;

    public final V1.a_2 onCancel;

    public final CancelEditAction cancelAction;

    public final DialogDismisser dialogDismisser;

    public final SettingEditAction secondaryEditAction;

    public final AlertDialog dialog;

    public final TouchControl touchControl;

    public final V1.c_2 changeHandler;

    public final V1.c_2 selectHandler;

    public final V1.e_2 editHandler;

    public final V1.c_2 resetHandler;

    public final D.l0_2 extraState;

    public PickerDialogContent(D.j0_2 selectedIndex, D.l0_2 properties, D.j0_2 focusedIndex, D.l0_2 editingState, SettingEditAction editAction, V1.a_2 onCancel, CancelEditAction cancelAction, DialogDismisser dialogDismisser, SettingEditAction secondaryEditAction, AlertDialog dialog, TouchControl touchControl, V1.c_2 changeHandler, V1.c_2 selectHandler, V1.e_2 editHandler, V1.c_2 resetHandler, D.l0_2 extraState) {
        this.selectedIndex = selectedIndex;
        this.properties = properties;
        this.focusedIndex = focusedIndex;
        this.editingState = editingState;
        this.editAction = editAction;
        this.onCancel = onCancel;
        this.cancelAction = cancelAction;
        this.dialogDismisser = dialogDismisser;
        this.secondaryEditAction = secondaryEditAction;
        this.dialog = dialog;
        this.touchControl = touchControl;
        this.changeHandler = changeHandler;
        this.selectHandler = selectHandler;
        this.editHandler = editHandler;
        this.resetHandler = resetHandler;
        this.extraState = extraState;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        D.q_2 composer = (D.q_2) obj;
        int intValue = ((Number) obj2).intValue();
        // When the low two bits of the flags equal 2 and composer.x() is true, only composer.N()
        // is called and nothing is built.
        if ((intValue & 3) == 2 && composer.x()) {
            composer.N();
        } else {
            Context context = (Context) composer.k(o0.P_2.b);
            D.j0_2 selected = this.selectedIndex;
            int index = selected.g();
            LabelResource labelResource = (LabelResource) LabelResource.entries.get(index);
            // The item list is rebuilt on every pass from the current label and the current
            // TouchControlProperties.
            List items = ControlSettings.buildSettingItems(context, labelResource, (TouchControlProperties) this.properties.getValue());
            s.t_2 listState = s.w_2.a(composer);
            D.j0_2 focused = this.focusedIndex;
            Integer focusedValue = focused.g();
            composer.S(-1746271574);
            // The ScrollToFocusEffect is created again only when the items, the list state or the
            // focus holder change, or when no value has been stored yet (composer.H() returns the
            // empty sentinel). Otherwise the stored instance is reused.
            boolean changed = composer.i(items) | composer.g(listState) | composer.g(focused);
            Object remembered = composer.H();
            D.Z_2 empty = D.k_2.a;
            if (changed || remembered == empty) {
                remembered = new ScrollToFocusEffect(items, listState, focused, null);
                composer.c0(remembered);
            }
            V1.e_2 scrollEffect = (V1.e_2) remembered;
            composer.p(false);
            // The effect is keyed on the focused value and the label, so a change to either
            // re-runs it.
            D.b_2.f(focusedValue, labelResource, scrollEffect, composer);
            D.l0_2 editing = this.editingState;
            boolean isEditing = editing.getValue() != null;
            ControllerButton controllerButton = ControllerButton.Back;
            ControllerButton controllerButton2 = ControllerButton.Primary;
            List hints;
            // While editing there are two hints on the Primary and Back buttons. While browsing
            // there is a third hint on the Y button, and the Primary hint uses a different label.
            if (isEditing) {
                ModernHint[] editingHints = new ModernHint[2];
                editingHints[0] = new ModernHint(2131099696, context.getString(2131559858), controllerButton2, true);
                editingHints[1] = new ModernHint(2131099697, context.getString(2131558403), controllerButton, true);
                hints = J1.p_2.L(editingHints);
            } else {
                ModernHint[] browsingHints = new ModernHint[3];
                browsingHints[0] = new ModernHint(2131099696, context.getString(2131559895), controllerButton2, true);
                browsingHints[1] = new ModernHint(2131099697, context.getString(2131558403), controllerButton, true);
                browsingHints[2] = new ModernHint(2131099711, context.getString(2131559858), ControllerButton.Y, true);
                hints = J1.p_2.L(browsingHints);
            }
            composer.S(-1224400529);
            // The action handler is rebuilt when the editing flag or any of the five callbacks
            // change, so button presses always act on the current mode.
            boolean actionsChanged = composer.h(isEditing) | composer.g(this.editAction) | composer.g(this.onCancel) | composer.g(this.cancelAction) | composer.g(this.dialogDismisser) | composer.g(this.secondaryEditAction);
            Object rememberedActions = composer.H();
            if (actionsChanged || rememberedActions == empty) {
                rememberedActions = new ActionDispatcher(isEditing, this.editAction, this.onCancel, this.cancelAction, this.dialogDismisser, this.secondaryEditAction);
                composer.c0(rememberedActions);
            }
            V1.c_2 onHint = (V1.c_2) rememberedActions;
            composer.p(false);
            // The list body receives both the state holders and the callbacks, so selection,
            // editing and reset are all handled inside PickerListContent.
            L.e_2 content = L.k_2.d(211222925, new SettingsPanelContent(isEditing, editing, this.touchControl, labelResource, selected, this.changeHandler, listState, items, focused, context, this.selectHandler, this.editHandler, this.resetHandler, this.extraState, this.editAction, this.cancelAction), composer);
            HintUi.HintList(hints, onHint, this.dialog, content, composer, 3072, 0);
        }
        return I1.o_2.a;
    }
}
