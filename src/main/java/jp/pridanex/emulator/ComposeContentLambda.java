/*
 * Supplies composable content for the controls editor, picked by mode, and always returns the unit
 * value I1.o_2.a. Mode 0 assembles the controller bar from ControlsActivity labels, stored handler
 * objects and the ControlsLayoutController in state. Mode 1 wraps a fresh mode 0 instance through
 * L.k_2.d and hands it to HintUi.HintBanner, so mode 1 depends on mode 0. Any other mode emits a
 * node whose modifier carries pointer input bound to a ClearableState and then invokes the L.e_2
 * in owner. All three branches share the same skip test on changedArg.
 */
package jp.pridanex.emulator;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.SuspendPointerInputElement;

public final class ComposeContentLambda implements V1.e_2 {
    /**
     * 0 and 1 are the controls-editor branches; every other value, not only 2, takes the
     * pointer-input branch.
     */
    public final int mode;
    /**
     * owner is the ControlsActivity in modes 0 and 1 and an L.e_2 content lambda otherwise; state
     * is the ControlsLayoutController or the ClearableState.
     */
    public final Object owner;
    public final Object state;

    public ComposeContentLambda(int mode, Object state, Object owner) {
        this.mode = mode;
        this.state = state;
        this.owner = owner;
    }

    @Override
    public final Object f(Object composerArg, Object changedArg) {
        // This is the value H yields when nothing has been stored yet, and each caching block
        // below compares against it by reference.
        D.Z_2 empty = D.k_2.a;
        I1.o_2 unit = I1.o_2.a;
        Object owner = this.owner;
        Object state = this.state;
        switch (mode) {
            case 0 -> {
                D.q_2 composer = (D.q_2) composerArg;
                // Skip when nothing changed and the composer allows skipping.
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.x()) {
                    composer.N();
                } else {
                    int defaultSlot = ControlsActivity.DEFAULT_SLOT;
                    ControlsActivity activity = (ControlsActivity) owner;
                    // Labels are re-read from resources on every pass through this branch; only
                    // the handlers further down are reused.
                    String label2131559879 = activity.getString(2131559879);
                    W1.j_2.d(label2131559879, "getString(...)");
                    // The handlers with modes 4 and 5 are new objects on every pass, unlike the
                    // ones stored through c0 below.
                    PreferenceUpdateHandler primaryAction = new PreferenceUpdateHandler(activity, 4);
                    String label2131559867 = activity.getString(2131559867);
                    W1.j_2.d(label2131559867, "getString(...)");
                    PreferenceUpdateHandler secondaryAction = new PreferenceUpdateHandler(activity, 5);
                    String label2131559864 = activity.getString(2131559864);
                    W1.j_2.d(label2131559864, "getString(...)");
                    String label2131559865 = activity.getString(2131559865);
                    W1.j_2.d(label2131559865, "getString(...)");
                    String label2131559863 = activity.getString(2131559863);
                    W1.j_2.d(label2131559863, "getString(...)");
                    String label2131559871 = activity.getString(2131559871);
                    W1.j_2.d(label2131559871, "getString(...)");
                    String label2131559873 = activity.getString(2131559873);
                    W1.j_2.d(label2131559873, "getString(...)");
                    String label2131559872 = activity.getString(2131559872);
                    W1.j_2.d(label2131559872, "getString(...)");
                    String label2131559866 = activity.getString(2131559866);
                    W1.j_2.d(label2131559866, "getString(...)");
                    String label2131559874 = activity.getString(2131559874);
                    W1.j_2.d(label2131559874, "getString(...)");
                    String label2131559860 = activity.getString(2131559860);
                    W1.j_2.d(label2131559860, "getString(...)");
                    String label2131559861 = activity.getString(2131559861);
                    W1.j_2.d(label2131559861, "getString(...)");
                    String label2131559862 = activity.getString(2131559862);
                    W1.j_2.d(label2131559862, "getString(...)");
                    String label2131559875 = activity.getString(2131559875);
                    W1.j_2.d(label2131559875, "getString(...)");
                    String label2131559868 = activity.getString(2131559868);
                    W1.j_2.d(label2131559868, "getString(...)");
                    String label2131559880 = activity.getString(2131559880);
                    W1.j_2.d(label2131559880, "getString(...)");
                    String label2131559869 = activity.getString(2131559869);
                    W1.j_2.d(label2131559869, "getString(...)");
                    String label2131559878 = activity.getString(2131559878);
                    W1.j_2.d(label2131559878, "getString(...)");
                    String label2131559924 = activity.getString(2131559924);
                    W1.j_2.d(label2131559924, "getString(...)");
                    String label2131559923 = activity.getString(2131559923);
                    W1.j_2.d(label2131559923, "getString(...)");
                    String label2131559922 = activity.getString(2131559922);
                    W1.j_2.d(label2131559922, "getString(...)");
                    String label2131558921 = activity.getString(2131558921);
                    W1.j_2.d(label2131558921, "getString(...)");
                    String label2131559859 = activity.getString(2131559859);
                    W1.j_2.d(label2131559859, "getString(...)");
                    String label2131559870 = activity.getString(2131559870);
                    W1.j_2.d(label2131559870, "getString(...)");
                    // StateHolderLabels is positional, with the two PreferenceUpdateHandler
                    // objects second and fourth and the 24 labels in the order read above.
                    // Reordering the reads swaps text between controls.
                    StateHolderLabels strings = new StateHolderLabels(label2131559879, primaryAction, label2131559867, secondaryAction, label2131559864, label2131559865, label2131559863, label2131559871, label2131559873, label2131559872, label2131559866, label2131559874, label2131559860, label2131559861, label2131559862, label2131559875, label2131559868, label2131559880, label2131559869, label2131559878, label2131559924, label2131559923, label2131559922, label2131558921, label2131559859, label2131559870);
                    // Each of the five blocks below follows one pattern: S with a key, i on its
                    // inputs, H to read a stored object, and a new object stored with c0 when an
                    // input changed or H gave empty, then p(false). Keep S and p(false) paired
                    // when adding or removing a block.
                    composer.S(5004770);
                    boolean activityChanged = composer.i(activity);
                    Object cachedAction = composer.H();
                    if (activityChanged || cachedAction == empty) {
                        // This ActivityAction in mode 2 becomes the first callback passed to
                        // ModernTouchEditorCallbacks.
                        cachedAction = new ActivityAction(activity, 2);
                        composer.c0(cachedAction);
                    }
                    V1.a_2 activityAction = (V1.a_2) cachedAction;
                    composer.p(false);
                    composer.S(5004770);
                    boolean activityChangedAgain = composer.i(activity);
                    Object cachedHandler = composer.H();
                    if (activityChangedAgain || cachedHandler == empty) {
                        cachedHandler = new PreferenceUpdateHandler(activity, 9);
                        composer.c0(cachedHandler);
                    }
                    V1.c_2 preferenceHandler = (V1.c_2) cachedHandler;
                    composer.p(false);
                    // Blocks with two inputs use key -1633490746, and single-input blocks use
                    // 5004770.
                    composer.S(-1633490746);
                    boolean activityChangedForDialog = composer.i(activity);
                    ControlsLayoutController controller = (ControlsLayoutController) state;
                    // The non-short-circuit | keeps the i call on controller running even when the
                    // activity check already returned true.
                    boolean dialogInputsChanged = activityChangedForDialog | composer.i(controller);
                    Object cachedDialogHandler = composer.H();
                    if (dialogInputsChanged || cachedDialogHandler == empty) {
                        // ControlDialogHandler mode 0 here and mode 1 in the next block are
                        // rebuilt whenever either the activity or the controller changes.
                        cachedDialogHandler = new ControlDialogHandler(activity, controller, 0);
                        composer.c0(cachedDialogHandler);
                    }
                    V1.c_2 dialogHandler = (V1.c_2) cachedDialogHandler;
                    composer.p(false);
                    composer.S(-1633490746);
                    boolean alternateInputsChanged = composer.i(activity) | composer.i(controller);
                    Object cachedAlternateHandler = composer.H();
                    if (alternateInputsChanged || cachedAlternateHandler == empty) {
                        cachedAlternateHandler = new ControlDialogHandler(activity, controller, 1);
                        composer.c0(cachedAlternateHandler);
                    }
                    V1.c_2 alternateDialogHandler = (V1.c_2) cachedAlternateHandler;
                    composer.p(false);
                    composer.S(5004770);
                    boolean controllerChanged = composer.i(controller);
                    Object cachedToggle = composer.H();
                    if (controllerChanged || cachedToggle == empty) {
                        // The visibility toggle depends only on controller, so a changed activity
                        // alone does not rebuild it.
                        cachedToggle = new VisibilityListener(1, controller);
                        composer.c0(cachedToggle);
                    }
                    V1.a_2 visibilityToggle = (V1.a_2) cachedToggle;
                    composer.p(false);
                    // Argument order fixes the slots: activity action, preference handler mode 9,
                    // dialog handlers 0 and 1, then the visibility toggle.
                    ModernTouchEditorCallbacks callbacks = new ModernTouchEditorCallbacks(activityAction, preferenceHandler, dialogHandler, alternateDialogHandler, visibilityToggle);
                    ArchiveUtils.ControllerBar(controller, strings, callbacks, composer, 0);
                }
                return unit;
            }
            case 1 -> {
                D.q_2 composer = (D.q_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.x()) {
                    composer.N();
                } else {
                    ControlsLayoutController controller = (ControlsLayoutController) state;
                    ControlsActivity activity = (ControlsActivity) owner;
                    // A new mode 0 instance with the same controller and activity is built on each
                    // pass and passed to L.k_2.d with key -1742612719.
                    var content = L.k_2.d(-1742612719, new ComposeContentLambda(0, controller, activity), composer);
                    HintUi.HintBanner(content, composer, 6);
                }
                return unit;
            }
            default -> {
                D.q_2 composer = (D.q_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.x()) {
                    composer.N();
                } else {
                    composer.S(5004770);
                    ClearableState clearable = (ClearableState) state;
                    boolean clearableChanged = composer.i(clearable);
                    Object cachedPointerHandler = composer.H();
                    // The PointerInputHandler is rebuilt only for a different ClearableState, so
                    // the same handler object is reused while clearable is unchanged.
                    if (clearableChanged || cachedPointerHandler == empty) {
                        cachedPointerHandler = new PointerInputHandler(clearable);
                        composer.c0(cachedPointerHandler);
                    }
                    PointerInputEventHandler pointerHandler = (PointerInputEventHandler) cachedPointerHandler;
                    composer.p(false);
                    h0.g_2 modifierCompanion = h0.t_2.a;
                    // clearable goes in the element's first slot, next to the stored handler.
                    SuspendPointerInputElement pointerInput = new SuspendPointerInputElement(clearable, null, pointerHandler, 6);
                    l0.y_2 measurePolicy = q.j_2.c(P.b_2.d);
                    int compositeKeyHash = composer.P;
                    D.p0 localMap = composer.m();
                    P.m_2 modifier = P.o_2.b(composer, pointerInput);
                    n0.v_2 nodeFactory = n0.e_2.b;
                    composer.V();
                    // O_3 decides between l with the node factory and f0; the property writes
                    // below run on both paths.
                    if (composer.O_3) {
                        composer.l(nodeFactory);
                    } else {
                        composer.f0();
                    }
                    // Measure policy, local map and modifier are written through D.b_2.q in that
                    // order, with the key hash handled between the map and the modifier.
                    D.b_2.q(composer, n0.e_2.e, measurePolicy);
                    D.b_2.q(composer, n0.e_2.d, localMap);
                    n0.d_2 setKeyHash = n0.e_2.f;
                    // The key hash is written only when O_3 is set or H does not already hold an
                    // Integer equal to compositeKeyHash.
                    if (composer.O_3 || !W1.j_2.a(composer.H(), Integer.valueOf(compositeKeyHash))) {
                        D.s_2.v(compositeKeyHash, composer, compositeKeyHash, setKeyHash);
                    }
                    D.b_2.q(composer, n0.e_2.c, modifier);
                    ((L.e_2) owner).f(composer, 0);
                    composer.p(true);
                }
                return unit;
            }
        }
    }
}
