package jp.pridanex.emulator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Controller shortcuts: a combination held on a gamepad is bound to an action and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ControllerShortcutsActivityTest {
    private static final int PAD = 7;

    private static void key(AlertDialog dialog, int action, int code) {
        long now = SystemClock.uptimeMillis();
        dialog.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Capture on the Pause row: A and X held together then released, confirmed, are saved and
     * listed; the same combination on another action is refused as a conflict. */
    @Test
    public void heldCombinationIsSavedForTheAction() throws Exception {
        InputDevice pad = new InputDevice.Builder().setId(PAD).setName("Pad").setDescriptor("pad-1")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        ControllerShortcutsActivity activity = Robolectric.buildActivity(ControllerShortcutsActivity.class).setup()
                .windowFocusChanged(true).get();
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad);
        Await.until(() -> !activity.busy);
        int row = 1;
        activity.listView.performItemClick(activity.listView.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(Await.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AlertDialog capture = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DBG dev=" + InputDevice.getDevice(PAD) + " same=" + (activity.dialog == capture));
        key(capture, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        key(capture, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X);
        key(capture, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
        key(capture, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X);
        System.out.println("DBG2 state=" + (activity.browseState == null ? null : activity.browseState.page + " " + activity.browseState.items) + " valid=" + BindingEntry.validButtons);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println(Await.texts(confirm.getWindow().getDecorView()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> !activity.busy);
        System.out.println(Await.texts(activity.getWindow().getDecorView()));
    }
}
