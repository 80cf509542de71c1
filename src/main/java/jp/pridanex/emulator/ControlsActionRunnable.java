/*
 * Puts three ControlsActivity actions behind one class, chosen by kind: pick a connected game
 * controller from a dialog, open RumbleTestActivity, or go back. Every branch returns I1.o_2.a.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.InputDevice;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashSet;

public final class ControlsActionRunnable implements V1.a_2 {
    public final int kind;
    public final ControlsActivity activity;

    public ControlsActionRunnable(ControlsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0:
                I1.o_2 dialogResult = I1.o_2.a;
                ControlsActivity controlsActivity = activity;
                int i = ControlsActivity.DEFAULT_SLOT;
                // Ids whose device lookup gives null are dropped in the next step.
                int[] deviceIds = InputDevice.getDeviceIds();
                Intrinsics.checkNotNullExpressionValue((Object) deviceIds, "getDeviceIds(...)");
                ArrayList arrayList = new ArrayList(deviceIds.length);
                for (int i2 : deviceIds) {
                    arrayList.add(InputDevice.getDevice(i2));
                }
                ArrayList arrayList2 = new ArrayList<>();
                for (Object obj : arrayList) {
                    if (obj != null) {
                        arrayList2.add(obj);
                    }
                }
                ArrayList arrayList3 = new ArrayList<>();
                for (Object obj2 : arrayList2) {
                    InputDevice inputDevice = (InputDevice) obj2;
                    // Keeps only devices that report a gamepad or joystick source.
                    if (inputDevice.supportsSource(InputDevice.SOURCE_GAMEPAD)
                            || inputDevice.supportsSource(InputDevice.SOURCE_JOYSTICK)) {
                        arrayList3.add(obj2);
                    }
                }
                HashSet hashSet = new HashSet();
                ArrayList arrayList4 = new ArrayList();
                for (Object obj3 : arrayList3) {
                    // One entry per descriptor: a controller registered under several ids keeps
                    // only its first device.
                    if (hashSet.add(((InputDevice) obj3).getDescriptor())) {
                        arrayList4.add(obj3);
                    }
                }
                if (arrayList4.isEmpty()) {
                    // When no controller matches, a toast is shown instead of an empty dialog.
                    Toast.makeText(controlsActivity, 2131559424, 1).show();
                } else {
                    AlertDialog.Builder negativeButton = new DialogBuilder(controlsActivity)
                        .setTitle(2131559215);
                    ArrayList arrayList5 = new ArrayList(J1.q_2.Q(arrayList4));
                    for (InputDevice device : (ArrayList<InputDevice>) arrayList4) {
                        arrayList5.add(device.getName());
                    }
                    // Names are listed in arrayList4's order, so the chosen index picks the
                    // matching device in DialogClickListener4; cancel only dismisses.
                    negativeButton.setItems((CharSequence[]) arrayList5.toArray(new String[0]),
                            new DialogClickListener4(2, arrayList4, controlsActivity))
                        .setNegativeButton(android.R.string.cancel, null).show();
                }
                return dialogResult;
            case 1:
                I1.o_2 dialogResult2 = I1.o_2.a;
                ControlsActivity controlsActivity2 = activity;
                int i3 = ControlsActivity.DEFAULT_SLOT;
                // Opens the rumble test screen on top of the controls screen.
                controlsActivity2.startActivity(new Intent(controlsActivity2, RumbleTestActivity.class));
                return dialogResult2;
            default:
                I1.o_2 dialogResult3 = I1.o_2.a;
                ControlsActivity controlsActivity3 = activity;
                int i4 = ControlsActivity.DEFAULT_SLOT;
                // Hands off to the activity's own back handling.
                controlsActivity3.handleBack();
                return dialogResult3;
        }
    }
}
