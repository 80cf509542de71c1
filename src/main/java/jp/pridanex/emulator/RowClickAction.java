/*
 * Activating a row of the touch layout editor's side list (ControlRowContent): when the row is
 * enabled it becomes the selected page and its EditorItem acts on the editor: the selected
 * control row moves to the next control, the scope row switches between the selection and all
 * controls, the snap toggle flips through the editor's onSnapChanged (the ModernTouchEditorCallbacks
 * in overlayState, which also stores it), the multi-select toggle flips, the scale and opacity rows pick
 * the property that the sliders edit, the two action rows undo and redo, and reset runs onReset.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class RowClickAction implements V1.a_2 {
    public final int index;
    public final boolean enabled;
    public final D.j0_2 pageIndex;
    public final List items;
    public final ControlsLayoutController controller;
    public final D.d0_2 uiState;
    public final D.d0_2 overlayState;

    public RowClickAction(int index, boolean enabled, D.j0_2 pageIndex, List items, ControlsLayoutController controller, D.d0_2 uiState, D.d0_2 overlayState) {
        this.index = index;
        this.enabled = enabled;
        this.pageIndex = pageIndex;
        this.items = items;
        this.controller = controller;
        this.uiState = uiState;
        this.overlayState = overlayState;
    }

    @Override
    public final Object a() {
        if (!enabled) {
            return I1.o_2.a;
        }
        pageIndex.h(index);
        ControlsLayoutController controller = this.controller;
        switch ((EditorItem) items.get(index)) {
            case SELECTED_CONTROL:
                controller.moveSelection(1);
                break;
            case SCOPE:
                controller.selectionMode = controller.selectionMode == SelectionMode.Selection ? SelectionMode.AllControls : SelectionMode.Selection;
                controller.refreshView();
                break;
            case PRIMARY_TOGGLE:
                ((ModernTouchEditorCallbacks) overlayState.getValue()).onSnapChanged.g(!controller.snapEnabled);
                break;
            case RESET:
                ((ModernTouchEditorCallbacks) overlayState.getValue()).onReset.a();
                break;
            case SECONDARY_TOGGLE:
                controller.inverted = !controller.inverted;
                controller.refreshView();
                break;
            case SCALE:
                controller.setPlacement(ViewProperty.Scale);
                break;
            case OPACITY:
                controller.setPlacement(ViewProperty.Opacity);
                break;
            case PRIMARY_ACTION:
                controller.undo();
                break;
            case SECONDARY_ACTION:
                controller.redo();
                break;
            default:
                break;
        }
        return I1.o_2.a;
    }
}
