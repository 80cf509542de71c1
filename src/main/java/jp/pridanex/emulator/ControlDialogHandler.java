/*
 * Handles one of two callbacks, chosen by kind. Kind 0 opens a modal editor for one touch control.
 * Its current fields are copied into one state object, mostly as text, and that state is shared by
 * a compose view hosted in an AlertDialog and by the dialog's key listener; both also get a
 * reference to the controller's applyControl. Any other kind stores a snap-to-grid choice, pushes
 * it to the controller and pad view, then publishes state and reloads preferences. The same
 * lifecycle owner must be tagged on both the compose view and the dialog's decor view before show.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

/**
 * The behaviour is fixed at construction by kind; activity and controller are shared by both
 * branches.
 */
public final class ControlDialogHandler implements V1.c_2 {
    public final int kind;
    public final ControlsActivity activity;
    public final ControlsLayoutController controller;

    @Override
    public final Object g(Object obj) {
        switch (this.kind) {
            case 0:
                TouchControl control = (TouchControl) obj;
                W1.j_2.e(control, "control");
                ControlsLayoutController controller = this.controller;
                // Names the controller's applyControl by class and signature; this one object goes
                // to both the dialog content and the key listener, so either path can commit an
                // edited control.
                e2.a0_2 args = new e2.a0_2(1, controller, ControlsLayoutController.class, "applyControl", "applyControl(Ljp/pridanex/emulator/TouchControl;)V", 0, 1);
                ChannelEvent onCancel = new ChannelEvent(2);
                ControlsActivity controlsActivity = this.activity;
                W1.j_2.e(controlsActivity, "activity");

                // Both expansion holders start at 0 each time the dialog opens, so no menu state
                // carries over from a previous edit.
                D.j0_2 inputExpanded = new D.j0_2(0);
                D.j0_2 primaryExpanded = new D.j0_2(0);
                // round selects "circle" and anything else "rounded_rect"; these are the shape
                // values the editor state starts from.
                String selectedShape = control.round ? "circle" : "rounded_rect";
                // The portrait override counts as enabled exactly when portraitCenterX holds a
                // value.
                boolean portraitOverrideEnabled = control.portraitCenterX != null;
                String selectedAction = control.action;
                // Controls without an explicit action fall back to a name derived from their kind or button
                if (W1.j_2.a(selectedAction, "none")) {
                    // Kinds 1 to 5 get fixed names; every other kind is named from buttonMask,
                    // e.g. mask 4096 gives "a" and mask 16 gives "start". A mask not listed leaves
                    // the action as "none".
                    selectedAction = switch (control.kind.ordinal()) {
                        case 1 -> "move";
                        case 2 -> "look";
                        case 3 -> "lt";
                        case 4 -> "rt";
                        case 5 -> "pause";
                        default -> switch (control.buttonMask) {
                            case 256 -> "lb";
                            case 512 -> "rb";
                            case 4096 -> "a";
                            case 8192 -> "b";
                            case 16384 -> "x";
                            case 32768 -> "y";
                            case 1 -> "dpad_up";
                            case 2 -> "dpad_down";
                            case 4 -> "dpad_left";
                            case 8 -> "dpad_right";
                            case 16 -> "start";
                            case 32 -> "back";
                            case 64 -> "ls";
                            case 128 -> "rs";
                            default -> "none";
                        };
                    };
                }
                String selectedRepresentation = selectedAction;

                // Numbers are turned into strings so the editor can hold partly typed values; each
                // is parsed back only when the edit is applied.
                String captureValue = String.valueOf(control.capturePriority);
                String lookValue = String.valueOf(control.heldLookScale);
                String moveValue = String.valueOf(control.heldMoveScale);
                TouchAnalogTuning analogTuning = control.analogTuning;
                String deadValue = String.valueOf(analogTuning.deadzone);
                String activeValue = String.valueOf(analogTuning.activationRadius);
                String horizontalValue = String.valueOf(analogTuning.horizontalScale);
                String verticalValue = String.valueOf(analogTuning.verticalScale);
                String diagonalValue = String.valueOf(analogTuning.diagonalScale);
                String responseCurve = String.valueOf(analogTuning.responseCurve);
                String accelerationScale = String.valueOf(analogTuning.accelerationScale);
                String smoothing = String.valueOf(analogTuning.smoothing);
                String maxOutput = String.valueOf(analogTuning.maxOutput);
                TouchSecondaryBehavior secondaryBehavior = control.secondaryBehavior;
                String secondaryTrigger = secondaryBehavior.trigger;
                String secondaryHold = String.valueOf(secondaryBehavior.holdSeconds);
                String secondaryDrag = String.valueOf(secondaryBehavior.dragThresholdPoints);
                String opacityValue = String.valueOf(control.visualOpacity);
                String secondaryAction = secondaryBehavior.action;
                String secondaryOutput = secondaryBehavior.analogOutput;
                String controlLabel = control.label;
                boolean holdCapture = control.holdWhileCaptured;
                boolean relativeLook = control.enablesRelativeLook;
                boolean dpadMove = control.moveWithDpadRing;
                boolean invertX = analogTuning.invertX;
                boolean invertY = analogTuning.invertY;
                String colorStyle = control.tintStyle;
                // Every editable field is bundled into one mutable holder; the arguments are
                // positional, so their order must match TouchControlProperties's parameter list
                // exactly.
                D.l0_2 uiState = D.b_2.m(new TouchControlProperties(controlLabel, selectedShape, portraitOverrideEnabled, selectedRepresentation, holdCapture, relativeLook, dpadMove, captureValue, lookValue, moveValue, deadValue, activeValue, horizontalValue, verticalValue, diagonalValue, responseCurve, accelerationScale, smoothing, maxOutput, invertX, invertY, secondaryTrigger, secondaryAction, secondaryOutput, secondaryHold, secondaryDrag, opacityValue, colorStyle));
                // editError starts null, so the dialog opens with no error shown.
                D.l0_2 editError = D.b_2.m(null);
                D.l0_2 pendingPath = D.b_2.m("");
                LifecycleSavedStateOwner owner = new LifecycleSavedStateOwner();
                W1.t_2 dialog = new W1.t_2();
                DialogBuilder builder = new DialogBuilder(controlsActivity);
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                o0.e0_2 composeView = new o0.e0_2(controlsActivity);
                // The owner is tagged under both ids on the compose view, and later on the
                // window's decor view, so lookups from either root find it.
                composeView.setTag(R.id.owner, owner);
                composeView.setTag(R.id.stable, owner);
                composeView.setViewCompositionStrategy(o0.n0_2.e);
                ControlDialogContent content = new ControlDialogContent(inputExpanded, primaryExpanded, uiState, editError, pendingPath, dialog, controlsActivity, args, control);
                composeView.setContent(new L.e_2(293831087, true, content));
                alertDialog.setView(composeView);
                // Dismissing the dialog hands the owner and onCancel to the listener, tying
                // cleanup to every way the dialog can close.
                alertDialog.setOnDismissListener(new DialogDismissListener(4, owner, onCancel));
                // The dialog is stored in the shared holder before the key listener is attached
                // and before show, because the content and key listener reach the dialog only
                // through this holder.
                dialog.e = alertDialog;
                alertDialog.setOnKeyListener(new DialogKeyListener(primaryExpanded, inputExpanded, editError, uiState, pendingPath, dialog, controlsActivity, args, control));
                // The null checks throw through W1.j_2.j; they cannot trigger here, since e was
                // assigned just above.
                Object live = dialog.e;
                if (live == null) {
                    W1.j_2.j("dialog");
                    throw null;
                }
                // getWindow is asserted non-null; it is read twice because each tag is set on a
                // fresh decor lookup.
                Window window = ((AlertDialog) live).getWindow();
                W1.j_2.b(window);
                View decor = window.getDecorView();
                W1.j_2.d(decor, "getDecorView(...)");
                decor.setTag(R.id.owner, owner);
                live = dialog.e;
                if (live == null) {
                    W1.j_2.j("dialog");
                    throw null;
                }
                window = ((AlertDialog) live).getWindow();
                W1.j_2.b(window);
                View decor2 = window.getDecorView();
                W1.j_2.d(decor2, "getDecorView(...)");
                decor2.setTag(R.id.stable, owner);
                live = dialog.e;
                if (live == null) {
                    W1.j_2.j("dialog");
                    throw null;
                }
                ((AlertDialog) live).show();
                return I1.o_2.a;

            // Any kind other than 0 lands here and treats obj as the new snap setting.
            default:
                Boolean bool = (Boolean) obj;
                ControlsActivity controlsActivity2 = this.activity;
                ControlsSettings preferences = controlsActivity2.preferences;
                // If the activity has no preferences loaded yet, this throws before anything is
                // changed.
                if (preferences == null) {
                    W1.j_2.j("preferences");
                    throw null;
                }
                // The preference is written first; the controller, pad view and reload below all
                // follow from the same value.
                preferences.settings.put("snap", bool.booleanValue());
                ControlsLayoutController controller2 = this.controller;
                boolean value = bool.booleanValue();
                controller2.snapEnabled = value;
                ControlPadView pad = controller2.view;
                // The pad view may not exist yet; the controller flag is set regardless, so a view
                // created later can take it from there.
                if (pad != null) {
                    pad.setSnapEnabled(value);
                }
                // State is published only after both the controller and the pad are updated, then
                // preferences are reloaded so the activity reads the stored value.
                controller2.publishState();
                controlsActivity2.reloadPreferences();
                return I1.o_2.a;
        }
    }

    /**
     * The parameters come in a different order from the fields: type is last here but is stored as
     * kind.
     */
    public ControlDialogHandler(ControlsActivity controlsActivity, ControlsLayoutController controller, int type) {
        this.kind = type;
        this.activity = controlsActivity;
        this.controller = controller;
    }
}
