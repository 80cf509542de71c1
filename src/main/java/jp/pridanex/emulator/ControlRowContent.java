/*
 * Builds one row of the editor list for a given item index; d receives a scope, the index, a
 * composer and change flags. It reads ModernTouchEditorState from uiState to decide whether the
 * row is enabled and which title and value text it shows, taking the texts from StateHolderLabels.
 * It then passes them with two click actions to ApiClient.ChoiceRow. Row index i maps to value i +
 * 3 for pageIndex. Each composer.S here is followed by a matching composer.p(false), and that
 * pairing and order should be kept.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class ControlRowContent extends W1.k_2 implements V1.g_2 {
    public final StateHolderLabels labels;
    public final D.d0_2 uiState;
    public final D.d0_2 overlayState;
    public final List items;
    public final P1.a_2 handler;
    public final ControlsLayoutController actions;
    public final D.j0_2 pageIndex;

    public ControlRowContent(List list, StateHolderLabels rowLabels, P1.a_2 rowHandler, ControlsLayoutController infiniteTransition, D.d0_2 mutableState, D.d0_2 mutableState2, D.j0_2 pagerState) {
        super(4);
        this.items = list;
        this.labels = rowLabels;
        this.handler = rowHandler;
        this.actions = infiniteTransition;
        this.uiState = mutableState;
        this.overlayState = mutableState2;
        this.pageIndex = pagerState;
    }

    @Override
    public final Object d(Object obj, Object obj2, Object obj3, Object obj4) {

        s.c_2 pagerScope = (s.c_2) obj;
        int i_index = ((Number) obj2).intValue();
        D.q_2 composer = (D.q_2) obj3;
        int i_dirty = ((Number) obj4).intValue();
        // When bits 6 of i_dirty are clear, bit 4 or bit 2 is added depending on
        // composer.g(pagerScope). Bits 48 are handled the same way for the index, adding 32 or 16.
        int i_a = i_dirty & 6;
        int flags = i_a == 0 ? (composer.g(pagerScope) ? 4 : 2) | i_dirty : i_dirty;
        if ((i_dirty & 48) == 0) {
            // pageIndex
            flags |= composer.e(i_index) ? 32 : 16;
        }
        // The second argument is false only when flags & 147 equals 146. For example, i_dirty 128
        // with both checks reporting false gives 128 | 2 | 16 = 146. When composer.K returns
        // false, the else branch calls composer.N instead of building the row.
        if (composer.K(flags & 1, (flags & 147) != 146)) {
            EditorItem item = (EditorItem) this.items.get(i_index);
            composer.S(525807988);
            // Rows are offset by three from pages: item index 0 corresponds to value 3, and
            // selected compares pageIndex.g() against that offset value.
            int i_pageIndex = i_index + 3;

            D.d0_2 mutableState = this.uiState;
            boolean enabled;
            int i_ordinal = item.ordinal();
            // Ordinals 7 to 10 (scale, opacity, padding and spacing values) are enabled only with
            // at least one selected control or with scope AllControls. For example, ordinal 8 with
            // zero selected and scope Selection is disabled. Ordinals 11 and 12 follow their own
            // action flags, and every other ordinal is always enabled.
            if (i_ordinal == 7 || i_ordinal == 8 || i_ordinal == 9 || i_ordinal == 10) {
                enabled = ((ModernTouchEditorState) mutableState.getValue()).selectionCount() > 0 || ((ModernTouchEditorState) mutableState.getValue()).scope == SelectionMode.AllControls;
            } else {
                enabled = true;
                if (i_ordinal != 11) {
                    if (i_ordinal == 12) {
                        enabled = ((ModernTouchEditorState) mutableState.getValue()).canRedo;
                    }
                } else {
                    enabled = ((ModernTouchEditorState) mutableState.getValue()).canUndo;
                }
            }

            String title;
            String stateDesc;

            StateHolderLabels rowLabels = this.labels;
            // Every ordinal from 0 to 14 yields a title and a value text, with "" passed for rows
            // that carry no state; an ordinal outside that range throws H1.a_2.
            switch (item.ordinal()) {
                case 0:
                    title = rowLabels.layoutTitle;
                    stateDesc = "";
                    break;
                case 1:
                    title = rowLabels.paddingTitle;
                    stateDesc = "";
                    break;
                case 2:
                    title = rowLabels.spacingTitle;
                    stateDesc = "";
                    break;
                case 3:
                    title = rowLabels.selectedControlTitle;
                    // A group selection takes precedence over a single control. With no selected
                    // control, or one whose label is null, the value text falls back to "".
                    if (((ModernTouchEditorState) mutableState.getValue()).selectionCount() > 1) {
                        stateDesc = rowLabels.groupSelectionValue;
                    } else {
                        TouchControl control = ((ModernTouchEditorState) mutableState.getValue()).findPrimaryControl();
                        stateDesc = control != null ? control.label : null;
                        if (stateDesc == null) {
                            stateDesc = "";
                        }
                    }
                    break;
                case 4:
                    title = rowLabels.scopeTitle;
                    stateDesc = ((ModernTouchEditorState) mutableState.getValue()).scope == SelectionMode.Selection ? rowLabels.selectionScopeValue : rowLabels.allControlsScopeValue;
                    break;
                case 5:
                    title = rowLabels.primaryToggleTitle;
                    stateDesc = ((ModernTouchEditorState) mutableState.getValue()).snapEnabled ? rowLabels.onValue : rowLabels.offValue;
                    break;
                case 6:
                    title = rowLabels.countTitle;
                    stateDesc = String.valueOf(((ModernTouchEditorState) mutableState.getValue()).selectionCount());
                    break;
                case 7:
                    title = rowLabels.scaleTitle;
                    stateDesc = D.s_2.o(new StringBuilder(), ((ModernTouchEditorState) mutableState.getValue()).scalePercent, '%');
                    break;
                case 8:
                    title = rowLabels.opacityTitle;
                    stateDesc = D.s_2.o(new StringBuilder(), ((ModernTouchEditorState) mutableState.getValue()).opacityPercent, '%');
                    break;
                // Ordinals 9 and 10 reuse the titles of ordinals 1 and 2 but, unlike those, show
                // the current percent, built by D.s_2.o from the value and '%'.
                case 9:
                    title = rowLabels.paddingTitle;
                    stateDesc = D.s_2.o(new StringBuilder(), ((ModernTouchEditorState) mutableState.getValue()).centerXPercent, '%');
                    break;
                case 10:
                    title = rowLabels.spacingTitle;
                    stateDesc = D.s_2.o(new StringBuilder(), ((ModernTouchEditorState) mutableState.getValue()).centerYPercent, '%');
                    break;
                case 11:
                    title = rowLabels.primaryActionTitle;
                    stateDesc = "";
                    break;
                case 12:
                    title = rowLabels.secondaryActionTitle;
                    stateDesc = "";
                    break;
                case 13:
                    title = rowLabels.secondaryToggleTitle;
                    stateDesc = ((ModernTouchEditorState) mutableState.getValue()).multiSelectEnabled ? rowLabels.onValue : rowLabels.offValue;
                    break;
                case 14:
                    title = rowLabels.resetTitle;
                    stateDesc = "";
                    break;
                default:
                    throw new H1.a_2();
            }

            D.j0_2 pagerState = this.pageIndex;
            boolean selected = i_pageIndex == pagerState.g();

            composer.S(-1633490746);
            boolean changedPageIndex = composer.e(i_pageIndex);
            Object lambda = composer.H();
            D.Z_2 empty = D.k_2.a;
            // The object read from composer.H is rebuilt only when the page index changed or the
            // slot still holds D.k_2.a, and it is then stored back with c0.
            if (changedPageIndex || lambda == empty) {
                lambda = new PageClickAction(i_pageIndex, pagerState);
                composer.c0(lambda);
            }

            V1.a_2 onSelect = (V1.a_2) lambda;
            composer.p(false);
            composer.S(-1224400529);
            // Every value RowClickAction captures is part of this check, so a change in enabled,
            // handler, actions, uiState or overlayState rebuilds the action instead of reusing an
            // old one. Any new captured value needs to be added here too.
            boolean changed = composer.e(i_pageIndex) | composer.h(enabled) | composer.i(this.handler);
            ControlsLayoutController infiniteTransition = this.actions;
            changed |= composer.i(infiniteTransition);
            changed |= composer.g(mutableState);
            changed |= composer.g(this.overlayState);

            Object lambda2 = composer.H();
            if (changed || lambda2 == empty) {
                lambda2 = new RowClickAction(i_pageIndex, enabled, this.pageIndex, this.handler, infiniteTransition, mutableState, this.overlayState);
                composer.c0(lambda2);
            }

            V1.a_2 onClick = (V1.a_2) lambda2;
            composer.p(false);
            ApiClient.ChoiceRow(title, stateDesc, selected, enabled, onSelect, onClick, composer, 0);
            composer.p(false);
        } else {
            composer.N();
        }
        return I1.o_2.a;
    }
}
