/*
 * Key handling shared by the Compose screens. active lists the hosting views registered by
 * ViewStateCallback, each with its tap-selection state (ClearableState: a control selected by a
 * first tap and waiting for a confirming second tap). A key press ends that touch selection:
 * handle clears every live selection on the first down of a key, consumes that press when it
 * cleared something, and then swallows the rest of the same press (its repeats and its up), as
 * shouldSwallow also tells dialogs whose keys do not pass through handle. Entries whose view or
 * state is gone are dropped on the way. isGamepadKey tells key events that come from a gamepad or
 * joystick, which the editors read through their own input polling.
 */
package jp.pridanex.emulator;

import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Iterator;

public final class KeyEventHandlers {
    /** ViewSelectionEntry items, added by ViewStateCallback and removed by CleanupAction. */
    public static final ArrayList active = new ArrayList();
    /** Key code and down time of the press that handle consumed, or -1 and 0. */
    public static int swallowedKeyCode = -1;
    public static long swallowedDownTime;

    private KeyEventHandlers() {
    }

    public static boolean handle(KeyEvent event) {
        if (shouldSwallow(event)) {
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return false;
        }
        boolean cleared = false;
        Iterator iterator = active.iterator();
        while (iterator.hasNext()) {
            ViewSelectionEntry entry = (ViewSelectionEntry) iterator.next();
            ClearableState state = (ClearableState) entry.selection.get();
            if (entry.view.get() == null || state == null) {
                iterator.remove();
                continue;
            }
            if (state.state.getValue() != null) {
                state.clear();
                cleared = true;
            }
        }
        if (cleared) {
            swallowedKeyCode = event.getKeyCode();
            swallowedDownTime = event.getDownTime();
        }
        return cleared;
    }

    /** True for the repeats and the up of the press that handle consumed; the up ends it. */
    public static boolean shouldSwallow(KeyEvent event) {
        if (event.getKeyCode() != swallowedKeyCode || event.getDownTime() != swallowedDownTime) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            swallowedKeyCode = -1;
            swallowedDownTime = 0L;
        }
        return event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0;
    }

    public static boolean isGamepadKey(KeyEvent event) {
        int source = event.getSource();
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }
}
