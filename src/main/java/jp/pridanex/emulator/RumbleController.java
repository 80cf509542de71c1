/*
 * Finds rumble-capable outputs for a rumble test screen and stops them. listRumbleDevices gathers
 * endpoints in three groups: controller endpoints from Android input devices, SDL/HID endpoints
 * from a lazily created SdlRumble when the preference allows, and one endpoint for the device's
 * own vibrators. vibrators, activeCount and the main-looper handler track what is running.
 * stopAllVibration resets them, stopAndNotify also reports STOPPED to stateListener when something
 * was running, and close runs that before releasing SdlRumble and dropping the listener.
 */
package jp.pridanex.emulator;

import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class RumbleController implements AutoCloseable {
    public boolean closed;
    public SdlRumble sdlRumble;
    public int activeCount;
    public DispatchFunction stateListener;
    public final RumbleTestActivity context;
    /**
     * Bound to the main looper; stopAllVibration clears every pending callback and message on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public List vibrators;

    public RumbleController(RumbleTestActivity context) {
        super();
        this.context = context;
        this.vibrators = J1.x_2.d;
    }

    public final void stopAllVibration() {
        // Pending callbacks are removed first so nothing queued on the handler can restart
        // vibration after the cancel loop.
        this.handler.removeCallbacksAndMessages(null);
        for (Vibrator vibrator : (List<Vibrator>) this.vibrators) {
            try {
                // A vibrator that throws is passed to Y1.a_2.r, and the loop carries on with the
                // rest.
                vibrator.cancel();
            } catch (final Throwable t) {
                Y1.a_2.r(t);
            }
        }
        this.vibrators = J1.x_2.d;
        final SdlRumble sdlRumble = this.sdlRumble;
        if (sdlRumble != null) {
            sdlRumble.stop();
        }
        this.activeCount = 0;
    }

    public final ArrayList listRumbleDevices() {
        final List empty = J1.x_2.d;
        Object found;
        try {
            int[] deviceIds = InputDevice.getDeviceIds();
            // The ids are wrapped in J1.n_2 only when there are any. A throw during the lookup
            // makes found the result of Y1.a_2.r, and an I1.j_2 result is replaced by J1.x_2.d
            // below.
            Iterable ids = deviceIds.length == 0 ? empty : new J1.n_2(0, deviceIds);
            ArrayList devices = new ArrayList<>();
            found = devices;
            for (Number id : (Iterable<Number>) ids) {
                InputDevice device = InputDevice.getDevice(id.intValue());
                // getDevice results that are null are skipped.
                if (device != null) {
                    devices.add(device);
                }
            }
        } catch (final Throwable t) {
            found = Y1.a_2.r(t);
        }
        final Iterable inputDevices = (Iterable) (found instanceof I1.j_2 ? empty : found);

        // Keep gamepads and joysticks only.
        final ArrayList gamepads = new ArrayList<>();
        for (final Object next : inputDevices) {
            InputDevice device = (InputDevice) next;
            if (device.supportsSource(1025) || device.supportsSource(16777232)) {
                gamepads.add(next);
            }
        }

        // One entry per physical device descriptor.
        final HashSet descriptors = new HashSet<>();
        final ArrayList uniqueDevices = new ArrayList<>();
        for (final Object next : gamepads) {
            // HashSet.add returns false for a descriptor already seen, so only the first
            // InputDevice with a given descriptor is kept.
            if (descriptors.add(((InputDevice) next).getDescriptor())) {
                uniqueDevices.add(next);
            }
        }

        final ArrayList controllerEndpoints = new ArrayList<>(J1.q_2.Q(uniqueDevices));
        for (final InputDevice inputDevice : (ArrayList<InputDevice>) uniqueDevices) {
            final List inputVibrators = EmulatorUtils.getInputVibrators(inputDevice);
            // The id joins the device id and descriptor, so device 5 with descriptor abc gives
            // "controller:5:abc".
            String id = "controller:" + inputDevice.getId() + ":" + inputDevice.getDescriptor();
            String name = inputDevice.getName();
            // Amplitude control requires at least one vibrator and every vibrator reporting it. No
            // vibrators gives false, and two vibrators where one lacks it also give false.
            boolean amplitudeControl = !inputVibrators.isEmpty();
            for (Object vibrator : inputVibrators) {
                if (!((Vibrator) vibrator).hasAmplitudeControl()) {
                    amplitudeControl = false;
                    break;
                }
            }
            RumbleTestTarget target = new RumbleTestTarget(id, name, false, inputVibrators.size(), amplitudeControl);
            controllerEndpoints.add(new Endpoint(target, inputVibrators));
        }

        final RumbleTestActivity activity = this.context;
        final List deviceVibrators = EmulatorUtils.getVibrators(activity);
        List sdlEndpoints = empty;
        // SDL endpoints are listed only when the rumble transport preference is non-zero.
        // SdlRumble is created once and kept in the field, so later calls and close reuse the same
        // instance.
        if (new ControlsSettings(activity, false).getRumbleTransport() != 0) {
            Object result;
            try {
                SdlRumble sdlRumble = this.sdlRumble;
                if (sdlRumble == null) {
                    sdlRumble = new SdlRumble(activity);
                    this.sdlRumble = sdlRumble;
                }
                ArrayList listDevices = sdlRumble.listDevices();
                ArrayList mapped = new ArrayList<>(J1.q_2.Q(listDevices));
                result = mapped;
                for (InputDeviceInfo info : (ArrayList<InputDeviceInfo>) listDevices) {
                    // Each SDL target reports two motors with amplitude control, carries J1.x_2.d
                    // as its vibrators and takes "sdl:" plus info.id as its id.
                    mapped.add(new Endpoint(new RumbleTestTarget("sdl:" + info.id, info.name + " \u00b7 SDL/HID", false, 2, true), empty));
                }
            } catch (final Throwable t) {
                result = Y1.a_2.r(t);
            }
            // If listing SDL devices threw and produced an I1.j_2, sdlEndpoints keeps J1.x_2.d and
            // the controller endpoints are still returned.
            if (!(result instanceof I1.j_2)) {
                sdlEndpoints = (List) result;
            }
        }
        final ArrayList allEndpoints = J1.o_2.j0(controllerEndpoints, sdlEndpoints);

        boolean amplitudeControl = !deviceVibrators.isEmpty();
        for (Object vibrator : deviceVibrators) {
            if (!((Vibrator) vibrator).hasAmplitudeControl()) {
                amplitudeControl = false;
                break;
            }
        }
        // The device target is the only one built with the third flag true, and it is handed to
        // J1.o_2.k0 last, after the controller and SDL endpoints.
        RumbleTestTarget deviceTarget = new RumbleTestTarget("device", "", true, deviceVibrators.size(), amplitudeControl);
        return J1.o_2.k0(allEndpoints, new Endpoint(deviceTarget, deviceVibrators));
    }

    @Override
    public final void close() {
        // stopAndNotify runs while stateListener is still set, so the listener gets a final
        // STOPPED before it is dropped.
        this.stopAndNotify();
        final SdlRumble sdlRumble = this.sdlRumble;
        if (sdlRumble != null) {
            sdlRumble.close();
        }
        this.sdlRumble = null;
        this.closed = true;
        this.stateListener = null;
    }

    public final void stopAndNotify() {
        // Read before stopAllVibration resets vibrators and activeCount; after the reset both
        // always look idle and STOPPED would never be sent.
        final boolean b = !this.vibrators.isEmpty() || this.activeCount != 0;
        this.stopAllVibration();
        if (b) {
            final DispatchFunction stateListener = this.stateListener;
            if (stateListener != null) {
                stateListener.g(JobState.STOPPED);
            }
        }
    }
}
