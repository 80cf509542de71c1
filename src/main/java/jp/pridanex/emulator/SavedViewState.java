/*
 * Captures a view's focus state when constructed. Restoring applies it to the view only while the
 * view is still attached; otherwise it walks up the parent chain to the nearest snapshot whose
 * view is still in the window.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.view.View;

public final class SavedViewState {
    public final View view;
    public final Bundle state;
    public final SavedViewState parent;

    public SavedViewState(View view, SavedViewState parent) {
        this.view = view;
        this.parent = parent;
        this.state = SettingsTransfer.saveFocusState(view);
    }

    public final void restore() {
        if (view.isAttachedToWindow()) {
            SettingsTransfer.bindStateRestore(view, state);
        } else if (parent != null) {
            parent.restore();
        }
    }
}
