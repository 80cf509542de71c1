/*
 * Creates the live preview of the fine-tune screen (FineTuneScreenContent, mode 1): a ControlPadView
 * in the given context showing the editor's current layout and driven by the editor.
 */
package jp.pridanex.emulator;

import android.content.Context;

public final class ControllerViewCallback implements V1.c_2 {
    public final int mode;
    public final ControlsLayoutController controller;
    public final D.d0_2 uiState;

    public ControllerViewCallback(int mode, ControlsLayoutController controller, D.d0_2 uiState) {
        this.mode = mode;
        this.controller = controller;
        this.uiState = uiState;
    }

    @Override
    public final Object g(Object context) {
        TouchLayout layout = ((ModernTouchEditorState) uiState.getValue()).layout;
        return new ControlPadView((Context) context, layout, controller);
    }
}
