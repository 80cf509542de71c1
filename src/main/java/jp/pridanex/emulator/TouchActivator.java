/*
 * On touch-down, marks the key at the stored index as selected in a GameKeyboardView and has it
 * restyle its keys; both kind branches do the same.
 */
package jp.pridanex.emulator;

import android.view.MotionEvent;
import android.view.View;

public final class TouchActivator implements View.OnTouchListener {
  public final int kind;
  public final GameKeyboardView target;
  public final int value;
  public TouchActivator(GameKeyboardView target, int value, int kind) {
    this.kind = kind;
    this.target = target;
    this.value = value;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (kind) {
      case 0:
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          target.selectedIndex = value;
          target.updateKeyStyles();
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still runs.
        return false;
      default:
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          target.selectedIndex = value;
          target.updateKeyStyles();
        }
        return false;
    }
  }
}
