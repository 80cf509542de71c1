/*
 * Side effect of HintUi.HintList: makes the controller buttons act on the shown hints. A released
 * A (or Enter), B (or Back), X or Y key runs onHintAction with the button of the enabled hint
 * bound to it, on the hint target: the dialog when there is one, else the activity's navigation view.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.view.KeyEvent;

import java.util.List;

public final class HintEffect implements V1.a_2 {
    public final List items;
    public final AlertDialog target;
    public final SidebarLayout navigationView;
    public final V1.c_2 onHintAction;

    public HintEffect(List items, AlertDialog target, SidebarLayout navigationView, V1.c_2 onHintAction) {
        this.items = items;
        this.target = target;
        this.navigationView = navigationView;
        this.onHintAction = onHintAction;
    }

    @Override
    public final Object a() {
        if (target != null) {
            target.setOnKeyListener((dialog, keyCode, event) -> dispatch(keyCode, event));
        } else if (navigationView != null) {
            navigationView.setOnKeyListener((view, keyCode, event) -> dispatch(keyCode, event));
        }
        return I1.o_2.a;
    }

    /** Runs the hint bound to the key's button; true when there is one. */
    public final boolean dispatch(int keyCode, KeyEvent event) {
        ControllerButton button;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                button = ControllerButton.Primary;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK:
                button = ControllerButton.Back;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                button = ControllerButton.X;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                button = ControllerButton.Y;
                break;
            default:
                return false;
        }
        for (Object item : items) {
            ModernHint hint = (ModernHint) item;
            if (hint.enabled && hint.action == button) {
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    onHintAction.g(hint.action);
                }
                return true;
            }
        }
        return false;
    }
}
