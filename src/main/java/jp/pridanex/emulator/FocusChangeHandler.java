/*
 * Focus listener of a settings card (OptionGrid, kind 2): while the card has focus its description
 * label is drawn in the bright title colour, otherwise in the muted one it was made with.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.TextView;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final View target;
    public final int kind;

    public FocusChangeHandler(View target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        ((TextView) target).setTextColor(hasFocus ? 0xFFF2F5F3 : 0xFFB8C0BC);
    }
}
