/*
 * Callback with two unrelated behaviours selected by kind, sharing five untyped slots whose
 * meaning depends on the kind. Kind 0 handles a ControllerButton from the touch editor, reading
 * callbacks from the holder in actionStore and editor state from the holder in actionState. Any
 * other kind sets up a disposable effect that opens a keyboard dialog and returns a DismissAction
 * over that dialog.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;

public final class ActionDispatcher2 implements V1.c_2 {
    public ActionDispatcher2(Object activity, Object payload, D.d0_2 store,
                      Object actionState, Object actionStore, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.store = store;
        this.actionState = actionState;
        this.actionStore = actionStore;
    }

    @Override
    public final Object g(Object data) {
        switch (this.kind) {
            case 0:
                final ControllerButton action = (ControllerButton)data;
                W1.j_2.e(action, "action");
                // Dispatch is by ordinal, so reordering ControllerButton's constants changes what
                // each button does; ordinals above 3 throw.
                switch (action.ordinal()) {
                    case 0:
                        ArchiveUtils.applyAction(
                                (P1.a_2)this.activity, (ControlsLayoutController)this.payload, (D.j0_2)this.store,
                                (D.d0_2)this.actionState, (D.d0_2)this.actionStore);
                        break;
                    case 1:
                        ((ModernTouchEditorCallbacks)((D.d0_2)this.actionStore).getValue()).onCancel.a();
                        break;
                    case 2:
                        // Properties opens only when a primary control exists; otherwise the press
                        // does nothing.
                        TouchControl control = ((ModernTouchEditorState)((D.d0_2)this.actionState).getValue()).findPrimaryControl();
                        if (control == null)
                            break;
                        ((ModernTouchEditorCallbacks)((D.d0_2)this.actionStore).getValue()).onProperties.g(control);
                        break;
                    // Save passes the layout held in the current editor state to onSave.
                    case 3:
                        ((ModernTouchEditorCallbacks)((D.d0_2)this.actionStore).getValue()).onSave
                                .g(((ModernTouchEditorState)((D.d0_2)this.actionState).getValue()).layout);
                        break;
                    default:
                        throw new H1.a_2();
                }
                return I1.o_2.a;
            default:
                D.K_2 disposableEffectScope = (D.K_2)data;
                W1.j_2.e(disposableEffectScope, "$this$DisposableEffect");
                // keyboardActive starts true and is shared by SaveOnTogglePredicate and the
                // returned DismissAction, so both see the same value.
                W1.p_2 keyboardActive = new W1.p_2();
                keyboardActive.d = true;
                D.l0_2 selectedIndexState = (D.l0_2)this.store;
                // The request is built from payload and the current value of selectedIndexState.
                XboxKeyboardRequest keyboardState = new XboxKeyboardRequest(0L, (String)this.payload, "", (String)selectedIndexState.getValue(), 33, 0);
                J1.x_2 actionTextState = J1.x_2.d;
                final AlertDialog dialog = SettingsTransfer.showKeyboardDialog((Context)this.activity, keyboardState, actionTextState, new MultiConsumer(2), new SaveOnTogglePredicate(keyboardActive, (CancelEditAction)this.actionState, selectedIndexState, (SettingEditAction)this.actionStore), new UiActionRunner(10));
                // The returned action holds the same keyboardActive and dialog, so disposing the
                // effect acts on the dialog opened here.
                return new DismissAction(1, keyboardActive, dialog);
        }
    }

    public final int kind;
    public final Object activity, payload, actionState, actionStore;
    public final D.d0_2 store;
}
