/*
 * Draws the fine-tune editor for touch controls as one column: a header row with the title and a
 * context hint, then a body row split between an editing panel and a live preview. The panel holds
 * three property tabs, sliders for the property held in uiState, and a list of controls. What is
 * shown comes from uiState, and every user action goes through callbacks to the
 * ControlsLayoutController, so the screen itself keeps no editing state beyond its cached
 * callbacks. Each layout node is opened with V() and closed by a later p(true), and each cached
 * callback sits between S(key) and p(false); these pairs must stay balanced when nodes or
 * callbacks are added or moved.
 */
package jp.pridanex.emulator;

import androidx.compose.foundation.layout.FillElement;

import java.util.List;

/**
 * Composable body of the fine-tune screen: header, property tabs, sliders, control list and preview.
 */
public final class FineTuneScreenContent implements V1.e_2 {

    /**
     * Supplies every displayed string: the title, tab and slider labels, the hint formatters and
     * the default hint.
     */
    public final StateHolderLabels viewModel;

    /**
     * Holder whose getValue() is cast to ModernTouchEditorState and read afresh at each use; it is also a
     * dependency of the list content and of the preview factory.
     */
    public final D.d0_2 uiState;

    /**
     * Receives all tab, slider, list and preview callbacks; whenever i(ctrl) returns true, each
     * cached callback that captures it is rebuilt.
     */
    public final ControlsLayoutController controller;

    /**
     * Passed unchanged as the last argument of the list call.
     */
    public final s.t_2 style;

    /**
     * The controls shown in the list, handed to ControlListContent.
     */
    public final List list;

    /**
     * Handed to ControlListContent and checked as one of its dependencies.
     */
    public final P1.a_2 handler;

    /**
     * Handed to ControlListContent; when g(focus) returns true, the list content is rebuilt.
     */
    public final D.d0_2 focusState;

    /**
     * Gives the selected tab as an int through g(): 0 for position, 1 for scale, 2 for opacity. It
     * is separate from the property in uiState, so one tab can be selected while a different
     * property is active.
     */
    public final D.j0_2 selectedTab;

    /**
     * Stores the arguments in order; the parameter names do not describe the fields they fill, so
     * go by the field each one is assigned to.
     */
    public FineTuneScreenContent(StateHolderLabels vm, D.d0_2 stateHolder,
                          ControlsLayoutController locator,
                          s.t_2 titleResId, List longVal,
                          P1.a_2 i, D.d0_2 focusState$delegate,
                          D.j0_2 selectedFineTuneTab$delegate) {
        this.viewModel = vm;
        this.uiState = stateHolder;
        this.controller = locator;
        this.style = titleResId;
        this.list = longVal;
        this.handler = i;
        this.focusState = focusState$delegate;
        this.selectedTab = selectedFineTuneTab$delegate;
    }

    /**
     * Builds the whole tree in a single pass. When the low two bits of i equal 2 and x() returns
     * true, only N() is called and nothing is built; otherwise every node below is emitted. Both
     * paths return I1.o_2.a.
     */
    @Override
    public final Object f(Object composeParam, Object i) {
        D.q_2 composer = (D.q_2) composeParam;
        if ((((Number) i).intValue() & 3) == 2 && composer.x()) {
            composer.N();
        } else {
            P.j_2 modifier = P.j_2.a;
            FillElement fullWidth = androidx.compose.foundation.layout.c_2.c;
            float spacing = 8;
            // Outer column at full width with the values 12 and 8; the spacing 8 is reused for the
            // gap after the header, for the body row gap and for the preview.
            P.m_2 outerModifier = androidx.compose.foundation.layout.b_2.c(fullWidth, 12, spacing);
            q.e_2 topArrangement = q.h_2.a;
            P.c_2 start = P.b_2.p;
            q.q_2 columnPolicy = q.p_2.a(start, composer, 0);
            // Every container here repeats the same setup: read the key from P and the locals from
            // m(), build the modifier, call V(), call l(nodeFactory) when O_3 is true and f0()
            // otherwise, then apply policy, locals, key and modifier in that order. The key is
            // written only when O_3 is true or the stored value differs from it.
            int columnKey = composer.P;
            D.p0 columnLocals = composer.m();
            P.m_2 columnModifier = P.o_2.b(composer, outerModifier);
            n0.v_2 nodeFactory = n0.e_2.b;
            composer.V();
            if (composer.O_3) {
                composer.l(nodeFactory);
            } else {
                composer.f0();
            }
            n0.d_2 setMeasurePolicy = n0.e_2.e;
            D.b_2.q(composer, setMeasurePolicy, columnPolicy);
            n0.d_2 setLocals = n0.e_2.d;
            D.b_2.q(composer, setLocals, columnLocals);
            n0.d_2 setCompositeKey = n0.e_2.f;
            if (composer.O_3 || !W1.j_2.a(composer.H(), columnKey)) {
                D.s_2.v(columnKey, composer, columnKey, setCompositeKey);
            }
            n0.d_2 setModifier = n0.e_2.c;
            D.b_2.q(composer, setModifier, columnModifier);

            // Header row: title and hint text
            P.d_2 centerVertically = P.b_2.o;
            // Header row: the title, then a spacer with factor 1.0 that sits between title and
            // hint, then the hint.
            q.B_2 headerPolicy = q.A_2.a(q.h_2.a, centerVertically, composer, 48);
            int headerKey = composer.P;
            D.p0 headerLocals = composer.m();
            P.m_2 headerModifier = P.o_2.b(composer, modifier);
            composer.V();
            if (composer.O_3) {
                composer.l(nodeFactory);
            } else {
                composer.f0();
            }
            D.b_2.q(composer, setMeasurePolicy, headerPolicy);
            D.b_2.q(composer, setLocals, headerLocals);
            if (composer.O_3 || !W1.j_2.a(composer.H(), headerKey)) {
                D.s_2.v(headerKey, composer, headerKey, setCompositeKey);
            }
            D.b_2.q(composer, setModifier, headerModifier);
            StateHolderLabels vm = this.viewModel;
            A.Z_2.b(vm.title, null, W.n_2.c, s1.u_2.w(28), A0.n_2.f, 0L, null, 0L, 0, false, 0, 0, null, composer, 200064, 0,
                    131026);
            s1.u_2.a(composer, q.C_2.a(modifier, 1.0F));
            D.d0_2 state = this.uiState;
            // Hint priority runs repositioning first, then a multi-control selection count, then a
            // single selected control's label, then the default. With three controls selected and
            // no repositioning, groupHintFormatter receives 3. A selected control with a null
            // label is formatted as an empty string.
            boolean repositioning = ((ModernTouchEditorState) state.getValue()).isSelectionNonInteractive();
            V1.c_2 hintFormatter = vm.hintFormatter;
            String hint;
            if (repositioning) {
                hint = (String) hintFormatter.g(vm.positionHintKey);
            } else if (((ModernTouchEditorState) state.getValue()).selectionCount() > 1) {
                hint = (String) vm.groupHintFormatter.g(((ModernTouchEditorState) state.getValue()).selectionCount());
            } else if (((ModernTouchEditorState) state.getValue()).findPrimaryControl() != null) {
                TouchControl control = ((ModernTouchEditorState) state.getValue()).findPrimaryControl();
                String label;
                if (control != null) {
                    label = control.label;
                } else {
                    label = null;
                }
                hint = (String) hintFormatter.g(label == null ? "" : label);
            } else {
                hint = vm.defaultHint;
            }
            D.W0_2 localPalette = HintUi.hintShape;
            A.Z_2.b(hint, null, ((TouchEditorPalette) composer.k(localPalette)).mutedText, s1.u_2.w(14), null, 0L, null, 0L, 0, false, 0, 0, null, composer, 3072, 0,
                    131058);
            // Closes the header row opened by the V() above.
            composer.p(true);
            s1.u_2.a(composer, androidx.compose.foundation.layout.c_2.a(modifier, spacing));

            // Body row: editing panel and preview
            FillElement fullSize = androidx.compose.foundation.layout.c_2.a;
            // Body row: the editing panel and the preview side by side, with gap 8 and top
            // alignment.
            P.m_2 bodyModifier = q.r_2.a(fullSize);
            q.d_2 bodySpacing = new q.d_2(spacing);
            P.d_2 top = P.b_2.m;
            q.B_2 bodyPolicy = q.A_2.a(bodySpacing, top, composer, 6);
            int bodyKey = composer.P;
            D.p0 bodyLocals = composer.m();
            P.m_2 bodyNodeModifier = P.o_2.b(composer, bodyModifier);
            composer.V();
            if (composer.O_3) {
                composer.l(nodeFactory);
            } else {
                composer.f0();
            }
            D.b_2.q(composer, setMeasurePolicy, bodyPolicy);
            D.b_2.q(composer, setLocals, bodyLocals);
            if (composer.O_3 || !W1.j_2.a(composer.H(), bodyKey)) {
                D.s_2.v(bodyKey, composer, bodyKey, setCompositeKey);
            }
            D.b_2.q(composer, setModifier, bodyNodeModifier);
            FillElement fullHeight = androidx.compose.foundation.layout.c_2.b;
            // The 0.62 here pairs with 1.38 for the preview; the two add up to 2, so changing one
            // alone shifts the split between panel and preview.
            P.m_2 panelWeight = q.C_2.a(fullHeight, 0.62F);
            long panelColor = ((TouchEditorPalette) composer.k(localPalette)).panel;
            A0.a_2 panelShape = W.A_2.a;
            // Panel and preview share the palette's panel colour and the shape W.A_2.a; the panel
            // is built with 7 where the preview uses the spacing 8.
            P.m_2 panelModifier = androidx.compose.foundation.layout.b_2.b(androidx.compose.foundation.a_2.b(panelWeight, panelColor, panelShape), 7);
            q.q_2 panelPolicy = q.p_2.a(start, composer, 0);
            int panelKey = composer.P;
            D.p0 panelLocals = composer.m();
            P.m_2 panelNodeModifier = P.o_2.b(composer, panelModifier);
            composer.V();
            if (composer.O_3) {
                composer.l(nodeFactory);
            } else {
                composer.f0();
            }
            D.b_2.q(composer, setMeasurePolicy, panelPolicy);
            D.b_2.q(composer, setLocals, panelLocals);
            if (composer.O_3 || !W1.j_2.a(composer.H(), panelKey)) {
                D.s_2.v(panelKey, composer, panelKey, setCompositeKey);
            }
            D.b_2.q(composer, setModifier, panelNodeModifier);

            // Tab row: position, scale, opacity
            float tabSpacing = 4;
            // Tab row with gap 4; its three tabs each get the same factor 1.0.
            q.B_2 tabsPolicy = q.A_2.a(new q.d_2(tabSpacing), top, composer, 6);
            int tabsKey = composer.P;
            D.p0 tabsLocals = composer.m();
            P.m_2 tabsModifier = P.o_2.b(composer, fullSize);
            composer.V();
            if (composer.O_3) {
                composer.l(nodeFactory);
            } else {
                composer.f0();
            }
            D.b_2.q(composer, setMeasurePolicy, tabsPolicy);
            D.b_2.q(composer, setLocals, tabsLocals);
            if (composer.O_3 || !W1.j_2.a(composer.H(), tabsKey)) {
                D.s_2.v(tabsKey, composer, tabsKey, setCompositeKey);
            }
            D.b_2.q(composer, setModifier, tabsModifier);
            String positionLabel = vm.positionLabel;
            // Each tab has two flags: active means uiState's property equals the tab's
            // ViewProperty, and selected means selectedTab.g() equals the tab's index. They come
            // from different sources and can disagree.
            boolean positionActive = ((ModernTouchEditorState) state.getValue()).mode == ViewProperty.Position;
            D.j0_2 tab = this.selectedTab;
            boolean positionSelected = tab.g() == 0;
            P.m_2 positionModifier = q.C_2.a(modifier, 1.0F);
            // The select callback is built only when H() returns the empty sentinel, with no
            // i(ctrl) check, since it captures only the tab holder; a change of controller does
            // not rebuild it.
            composer.S(5004770);
            Object selectPosition = composer.H();
            D.Z_2 empty = D.k_2.a;
            if (selectPosition == empty) {
                selectPosition = new ActionRunner2(0, tab);
                composer.c0(selectPosition);
            }
            V1.a_2 onSelectPosition = (V1.a_2) selectPosition;
            composer.p(false);
            composer.S(-1633490746);
            ControlsLayoutController ctrl = this.controller;
            boolean positionActionChanged = composer.i(ctrl);
            Object positionAction = composer.H();
            if (positionActionChanged || positionAction == empty) {
                // The per-tab action captures the controller, the tab holder and the tab index,
                // and is rebuilt whenever i(ctrl) returns true.
                positionAction = new PropertyResetCallback(ctrl, tab, 0);
                composer.c0(positionAction);
            }
            V1.a_2 onPositionAction = (V1.a_2) positionAction;
            composer.p(false);
            FineTuneComponents.FineTuneTab(positionLabel, positionActive, positionSelected, positionModifier, onSelectPosition, onPositionAction, composer, 24576);
            String scaleLabel = vm.scaleTitle;
            boolean scaleActive = ((ModernTouchEditorState) state.getValue()).mode == ViewProperty.Scale;
            boolean scaleSelected = tab.g() == 1;
            P.m_2 scaleModifier = q.C_2.a(modifier, 1.0F);
            composer.S(5004770);
            Object selectScale = composer.H();
            if (selectScale == empty) {
                selectScale = new ActionRunner2(1, tab);
                composer.c0(selectScale);
            }
            V1.a_2 onSelectScale = (V1.a_2) selectScale;
            composer.p(false);
            composer.S(-1633490746);
            boolean scaleActionChanged = composer.i(ctrl);
            Object scaleAction = composer.H();
            if (scaleActionChanged || scaleAction == empty) {
                scaleAction = new PropertyResetCallback(ctrl, tab, 1);
                composer.c0(scaleAction);
            }
            V1.a_2 onScaleAction = (V1.a_2) scaleAction;
            composer.p(false);
            FineTuneComponents.FineTuneTab(scaleLabel, scaleActive, scaleSelected, scaleModifier, onSelectScale, onScaleAction, composer, 24576);
            String opacityLabel = vm.opacityTitle;
            boolean opacityActive = ((ModernTouchEditorState) state.getValue()).mode == ViewProperty.Opacity;
            boolean opacitySelected = tab.g() == 2;
            P.m_2 opacityModifier = q.C_2.a(modifier, 1.0F);
            composer.S(5004770);
            Object selectOpacity = composer.H();
            if (selectOpacity == empty) {
                selectOpacity = new ActionRunner2(2, tab);
                composer.c0(selectOpacity);
            }
            V1.a_2 onSelectOpacity = (V1.a_2) selectOpacity;
            composer.p(false);
            composer.S(-1633490746);
            boolean opacityActionChanged = composer.i(ctrl);
            Object opacityAction = composer.H();
            if (opacityActionChanged || opacityAction == empty) {
                opacityAction = new PropertyResetCallback(ctrl, tab, 2);
                composer.c0(opacityAction);
            }
            V1.a_2 onOpacityAction = (V1.a_2) opacityAction;
            composer.p(false);
            FineTuneComponents.FineTuneTab(opacityLabel, opacityActive, opacitySelected, opacityModifier, onSelectOpacity, onOpacityAction, composer, 24576);
            // Closes the tab row; the spacer of 5 after it separates the tabs from the sliders.
            composer.p(true);
            s1.u_2.a(composer, androidx.compose.foundation.layout.c_2.a(modifier, 5));

            // Sliders for the property being edited
            int ordinal = ((ModernTouchEditorState) state.getValue()).mode.ordinal();
            SelectionMode allControls = SelectionMode.AllControls;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        composer.S(-883471536);
                        composer.p(false);
                        throw new H1.a_2();
                    }
                    composer.S(-883429078);
                    // Opacity slider: its range is built from 5, 100 and 1, it reuses the tab's
                    // opacityLabel, and its change callback is ControllerCallback code 2.
                    int opacity = ((ModernTouchEditorState) state.getValue()).opacityPercent;
                    Z1.d_2 opacityRange = new Z1.d_2(5, 100, 1);
                    // A slider is enabled when at least one control is selected or the scope is
                    // AllControls. With nothing selected and any other scope, the slider is shown
                    // but disabled.
                    boolean opacityEnabled = ((ModernTouchEditorState) state.getValue()).selectionCount() > 0 || ((ModernTouchEditorState) state.getValue()).scope == allControls;
                    composer.S(5004770);
                    boolean opacityChangeChanged = composer.i(ctrl);
                    Object opacityChange = composer.H();
                    if (opacityChangeChanged || opacityChange == empty) {
                        opacityChange = new ControllerCallback(ctrl, 2);
                        composer.c0(opacityChange);
                    }
                    V1.c_2 onOpacityChange = (V1.c_2) opacityChange;
                    composer.p(false);
                    composer.S(5004770);
                    boolean opacityFinishChanged = composer.i(ctrl);
                    Object opacityFinish = composer.H();
                    if (opacityFinishChanged || opacityFinish == empty) {
                        // Every finish callback names finishFineTune on the controller, and the
                        // four differ only in their final argument: 2 for X, 3 for Y, 4 for scale
                        // and 5 for opacity.
                        opacityFinish = new U.e_2(0, ctrl, ControlsLayoutController.class, "applyChanges", "applyChanges()V", 0, 5);
                        composer.c0(opacityFinish);
                    }
                    W1.h_2 onOpacityFinish = (W1.h_2) opacityFinish;
                    composer.p(false);
                    FineTuneComponents.FineTuneSlider(opacityLabel, opacity, opacityRange, opacityEnabled, onOpacityChange, (V1.a_2) onOpacityFinish, composer, 0);
                    composer.p(false);
                } else {
                    composer.S(-883442747);
                    // Scale slider: its range is built from 25, 250 and 1, with the tab's
                    // scaleLabel and ControllerCallback code 1.
                    int scale = ((ModernTouchEditorState) state.getValue()).scalePercent;
                    Z1.d_2 scaleRange = new Z1.d_2(25, 250, 1);
                    boolean scaleEnabled = ((ModernTouchEditorState) state.getValue()).selectionCount() > 0 || ((ModernTouchEditorState) state.getValue()).scope == allControls;
                    composer.S(5004770);
                    boolean scaleChangeChanged = composer.i(ctrl);
                    Object scaleChange = composer.H();
                    if (scaleChangeChanged || scaleChange == empty) {
                        scaleChange = new ControllerCallback(ctrl, 1);
                        composer.c0(scaleChange);
                    }
                    V1.c_2 onScaleChange = (V1.c_2) scaleChange;
                    composer.p(false);
                    composer.S(5004770);
                    boolean scaleFinishChanged = composer.i(ctrl);
                    Object scaleFinish = composer.H();
                    if (scaleFinishChanged || scaleFinish == empty) {
                        scaleFinish = new U.e_2(0, ctrl, ControlsLayoutController.class, "applyChanges", "applyChanges()V", 0, 4);
                        composer.c0(scaleFinish);
                    }
                    W1.h_2 onScaleFinish = (W1.h_2) scaleFinish;
                    composer.p(false);
                    FineTuneComponents.FineTuneSlider(scaleLabel, scale, scaleRange, scaleEnabled, onScaleChange, (V1.a_2) onScaleFinish, composer, 0);
                    composer.p(false);
                }
            } else {
                composer.S(-1617783117);
                // Position gets two sliders, each with a range built from 0, 100 and 1; X uses
                // ControllerCallback code 4 and Y uses code 0.
                String positionXLabel = vm.positionXLabel;
                int positionX = ((ModernTouchEditorState) state.getValue()).centerXPercent;
                Z1.d_2 positionXRange = new Z1.d_2(0, 100, 1);
                boolean positionXEnabled = ((ModernTouchEditorState) state.getValue()).selectionCount() > 0 || ((ModernTouchEditorState) state.getValue()).scope == allControls;
                composer.S(5004770);
                boolean positionXChangeChanged = composer.i(ctrl);
                Object positionXChange = composer.H();
                if (positionXChangeChanged || positionXChange == empty) {
                    positionXChange = new ControllerCallback(ctrl, 4);
                    composer.c0(positionXChange);
                }
                V1.c_2 onPositionXChange = (V1.c_2) positionXChange;
                composer.p(false);
                composer.S(5004770);
                boolean positionXFinishChanged = composer.i(ctrl);
                Object positionXFinish = composer.H();
                if (positionXFinishChanged || positionXFinish == empty) {
                    positionXFinish = new U.e_2(0, ctrl, ControlsLayoutController.class, "applyChanges", "applyChanges()V", 0, 2);
                    composer.c0(positionXFinish);
                }
                W1.h_2 onPositionXFinish = (W1.h_2) positionXFinish;
                composer.p(false);
                FineTuneComponents.FineTuneSlider(positionXLabel, positionX, positionXRange, positionXEnabled, onPositionXChange, (V1.a_2) onPositionXFinish, composer, 0);
                String positionYLabel = vm.positionYLabel;
                int positionY = ((ModernTouchEditorState) state.getValue()).centerYPercent;
                Z1.d_2 positionYRange = new Z1.d_2(0, 100, 1);
                boolean positionYEnabled = ((ModernTouchEditorState) state.getValue()).selectionCount() > 0 || ((ModernTouchEditorState) state.getValue()).scope == allControls;
                composer.S(5004770);
                boolean positionYChangeChanged = composer.i(ctrl);
                Object positionYChange = composer.H();
                if (positionYChangeChanged || positionYChange == empty) {
                    positionYChange = new ControllerCallback(ctrl, 0);
                    composer.c0(positionYChange);
                }
                V1.c_2 onPositionYChange = (V1.c_2) positionYChange;
                composer.p(false);
                composer.S(5004770);
                boolean positionYFinishChanged = composer.i(ctrl);
                Object positionYFinish = composer.H();
                if (positionYFinishChanged || positionYFinish == empty) {
                    positionYFinish = new U.e_2(0, ctrl, ControlsLayoutController.class, "applyChanges", "applyChanges()V", 0, 3);
                    composer.c0(positionYFinish);
                }
                W1.h_2 onPositionYFinish = (W1.h_2) positionYFinish;
                composer.p(false);
                FineTuneComponents.FineTuneSlider(positionYLabel, positionY, positionYRange, positionYEnabled, onPositionYChange, (V1.a_2) onPositionYFinish, composer, 0);
                // Each branch closes the group it opened with S(...) before leaving, so the list
                // below starts with no slider group left open.
                composer.p(false);
            }

            // List of controls
            P.m_2 listModifier = q.r_2.a(fullSize);
            q.d_2 listSpacing = new q.d_2(tabSpacing);
            composer.S(-1224400529);
            List items = this.list;
            // The checks are joined with | rather than ||, so every i() and g() call runs on every
            // pass even after one returns true. The content is rebuilt when any check on items,
            // state, vm, handler, ctrl or focus returns true; tab is captured but never checked.
            boolean itemsChanged = composer.i(items) | composer.g(state) | composer.g(vm);
            P1.a_2 listHandler = this.handler;
            boolean handlerChanged = itemsChanged | composer.i(listHandler) | composer.i(ctrl);
            D.d0_2 focus = this.focusState;
            boolean contentChanged = handlerChanged | composer.g(focus);
            Object listContent = composer.H();
            if (contentChanged || listContent == empty) {
                listContent = new LazyListContent(items, vm, listHandler, ctrl, state, focus, tab);
                composer.c0(listContent);
            }
            V1.c_2 onListContent = (V1.c_2) listContent;
            composer.p(false);
            // Draws the list from the cached content, using the list spacing 4 and the style
            // field.
            Y1.a_2.e(24576, 492, composer, null, listModifier, onListContent, null, null, listSpacing, null, this.style, false);
            // Closes the editing panel.
            composer.p(true);

            // Layout preview
            P.m_2 previewModifier = androidx.compose.foundation.layout.b_2.b(androidx.compose.foundation.a_2.b(q.C_2.a(fullHeight, 1.38F),
                    ((TouchEditorPalette) composer.k(localPalette)).panel, panelShape), spacing);
            q.q_2 previewPolicy = q.p_2.a(start, composer, 0);
            int previewKey = composer.P;
            D.p0 previewLocals = composer.m();
            P.m_2 previewNodeModifier = P.o_2.b(composer, previewModifier);
            composer.V();
            if (composer.O_3) {
                composer.l(nodeFactory);
            } else {
                composer.f0();
            }
            D.b_2.q(composer, setMeasurePolicy, previewPolicy);
            D.b_2.q(composer, setLocals, previewLocals);
            if (composer.O_3 || !W1.j_2.a(composer.H(), previewKey)) {
                D.s_2.v(previewKey, composer, previewKey, setCompositeKey);
            }
            D.b_2.q(composer, setModifier, previewNodeModifier);
            composer.S(-1633490746);
            // The view factory depends on both state and ctrl, so a change in either builds a new
            // ControllerViewCallback in mode 1; the update callback, ControllerCallback code 3,
            // depends on ctrl alone.
            boolean factoryChanged = composer.g(state) | composer.i(ctrl);
            Object factory = composer.H();
            if (factoryChanged || factory == empty) {
                factory = new ControllerViewCallback(1, ctrl, state);
                composer.c0(factory);
            }
            V1.c_2 viewFactory = (V1.c_2) factory;
            composer.p(false);
            composer.S(5004770);
            boolean updateChanged = composer.i(ctrl);
            Object update = composer.H();
            if (updateChanged || update == empty) {
                update = new ControllerCallback(ctrl, 3);
                composer.c0(update);
            }
            V1.c_2 viewUpdate = (V1.c_2) update;
            composer.p(false);
            // Hands the factory, the full-width modifier and the update callback to the call from
            // the androidx.compose.ui.viewinterop package.
            androidx.compose.ui.viewinterop.a_2.b(viewFactory, fullWidth, viewUpdate, composer, 48, 0);
            // These three closes end the preview box, the body row and the outer column, in that
            // order.
            composer.p(true);
            composer.p(true);
            composer.p(true);
        }
        return I1.o_2.a;
    }
}
