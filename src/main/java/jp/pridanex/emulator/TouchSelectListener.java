/*
 * On press, selects the touched key in the GameKeyboardView and schedules the long-press repeater
 * to run after 450 ms. On release or cancel, the pending callback is removed, so a tap shorter
 * than 450 ms never triggers it. Returning false leaves the button's normal click handling in
 * place.
 */
package jp.pridanex.emulator;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.Iterator;

public final class TouchSelectListener implements View.OnTouchListener {
    public final GameKeyboardView owner;
    public final Button button;
    public final ButtonRepeater longPressAction;

    public TouchSelectListener(GameKeyboardView owner, Button button, ButtonRepeater longPressAction) {
        this.owner = owner;
        this.button = button;
        this.longPressAction = longPressAction;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        Button b = button;
        ButtonRepeater longPress = longPressAction;
        if (action == MotionEvent.ACTION_DOWN) {
            GameKeyboardView owner = this.owner;
            // 押されたボタンのキー位置を探す（見つからなければ -1）
            int index = 0;
            // Linear search by button identity over owner.keys, giving the key's position or -1
            // when the button is not among them.
            Iterator iterator = owner.keys.iterator();
            while (true) {
                if (!iterator.hasNext()) { index = -1; break; }
                if (((FocusTarget) iterator.next()).button == b) break;
                index++;
            }
            owner.selectedIndex = index;
            owner.updateKeyStyles();
            // Posted on the button itself so the removeCallbacks call on release can cancel
            // exactly this pending run.
            b.postDelayed(longPress, 450L);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            b.removeCallbacks(longPress);
        }
        return false;
    }
}
