/*
 * Reacts only when a view gains focus; kind picks the action and the expected types of owner and
 * value. Kinds 0 to 2 select the focused item in a setup layout, a game library or a favorites
 * menu. Any other kind records the focused button in a one-element array.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.Button;

public final class FocusHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final Object owner;
    public final Object value;

    public FocusHandler(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0 -> {
                var layout = (SetupOptionsLayout) owner;
                if (hasFocus) {
                    layout.selectKey(((ItemAction) value).key);
                }
            }
            case 1 -> {
                var library = (GameLibraryView) owner;
                if (hasFocus) {
                    library.select((GameEntry) value);
                }
            }
            case 2 -> {
                var activity = (QuickFavoritesActivity) owner;
                if (hasFocus) {
                    activity.currentItem = (OverlayToggle) value;
                    activity.clickTarget = view;
                    activity.updateMenu();
                }
            }
            default -> {
                // The array holds a single slot, so the last focused button replaces the previous
                // one.
                if (hasFocus) ((Button[]) owner)[0] = (Button) value;
            }
        }
    }
}
