/*
 * Builds a controller rumble test screen inside a SidebarLayout: a target button, a capability
 * line, LOW/HIGH/BOTH mode buttons, a status line and a hint. RumbleController supplies the device
 * list. updateTargets turns that list into mTargets, picks targetName, relabels the target button,
 * enables only the modes the chosen target can play, and refreshes the status from mState. Rumble
 * stops on pause, on focus loss and on device changes, and the controller is closed on destroy.
 * Gamepad A clicks the default button and X stops rumble, unless a dialog or the sidebar menu is
 * open.
 */
package jp.pridanex.emulator;

import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/**
 * Screen for testing the rumble motors of connected controllers.
 */
public final class RumbleTestActivity extends TvAwareActivity implements InputManager.InputDeviceListener {
    public static final int DEFAULT_CODE;
    /**
     * Created in onCreate and closed in onDestroy; methods that reach it before onCreate throw the
     * uninitialized-property exception.
     */
    public RumbleController output;
    public Button targetButton;
    public TextView capabilities;
    public TextView mStatusText;
    public TextView hint;
    public LinearLayout actions;
    /**
     * The view pressDefaultButton clicks; it becomes targetButton at the end of onCreate.
     */
    public View defaultButton;
    /**
     * id of the selected RumbleTestTarget; it survives recreation through the "target" key of the
     * saved state.
     */
    public String targetName;
    /**
     * True between onResume and onPause; pressDefaultButton acts only then.
     */
    public boolean resumed;
    public InputManager inputManager;
    /**
     * One button per mode; updateTargets walks this map to enable or disable each one.
     */
    public final LinkedHashMap<EdgeTrigger, Button> modeButtons = new LinkedHashMap<>();
    /**
     * Current RumbleTestTarget list, replaced by each updateTargets call.
     */
    public Object mTargets = J1.x_2.d;
    /**
     * Chooses the status text; stopRumble sets it to STOPPED.
     */
    public JobState mState = JobState.IDLE;

    static {
        DEFAULT_CODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.output = new RumbleController(this);
        // Restores the earlier choice; updateTargets keeps it only while that device is still
        // listed.
        this.targetName = savedInstanceState != null ? savedInstanceState.getString("target") : null;

        SidebarLayout dVar = new SidebarLayout(this, getString(2131559422), new RumbleTestAction(this, 0), true);

        RumbleTestLayout bVar = new RumbleTestLayout(this);
        bVar.setOrientation(LinearLayout.VERTICAL);
        Button b = SettingsTransfer.createButton(this, "", false);
        b.setOnClickListener(new ClickActionListener(10, this));
        b.setOnFocusChangeListener(new RumbleFocusListener(this, 0));

        AccessibilityUtil.bindAction(b, "rumble-target", new ButtonAssigner(this, b, 0));

        this.targetButton = b;
        // Every row has zero height and a weight of 1.15, 0.8, 1.55, 0.8 or 1.35, so rows share
        // the height by weight; this button gets 1.15 of 5.65, about 20 percent.
        bVar.addView(b, new LinearLayout.LayoutParams(-1, 0, 1.15f));

        TextView textView = SettingsTransfer.createLabel(this, "", 13, -4669252, false);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMaxLines(2);

        this.capabilities = textView;
        bVar.addView(textView, new LinearLayout.LayoutParams(-1, 0, 0.8f));

        this.actions = SettingsTransfer.createRow(this);
        I1.h_2[] modes = new I1.h_2[3];
        modes[0] = new I1.h_2(EdgeTrigger.LOW, Integer.valueOf(2131559413));
        modes[1] = new I1.h_2(EdgeTrigger.HIGH, Integer.valueOf(2131559411));
        modes[2] = new I1.h_2(EdgeTrigger.BOTH, Integer.valueOf(2131559405));
        // Creates one button per mode in the map's iteration order; each click handler is given
        // its mode.
        for (Map.Entry entry : (Set<Map.Entry>) J1.C_2.I(modes).entrySet()) {
            EdgeTrigger mode = (EdgeTrigger) entry.getKey();
            Button button = SettingsTransfer.createButton(this, getString(((Number) entry.getValue()).intValue()),
                    false);
            button.setGravity(17);
            button.setMaxLines(2);
            button.setOnClickListener(new ClickDispatcher(16, this, mode));
            button.setOnFocusChangeListener(new RumbleFocusListener(this, 1));

            AccessibilityUtil.bindAction(button, mode, new ButtonAssigner(this, button, 1));

            this.modeButtons.put(mode, button);
            ViewGroup viewGroup = this.actions;
            if (viewGroup == null) {
                Intrinsics.throwUninitializedPropertyAccessException("actions");
                throw null;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
            // Every button except LOW gets an 8 dp left margin, spacing the row.
            if (mode != EdgeTrigger.LOW) {
                layoutParams.leftMargin = SettingsTransfer.dpToPx(this, 8.0f);
            }
            viewGroup.addView(button, layoutParams);
        }

        LinearLayout linearLayout = this.actions;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("actions");
            throw null;
        }
        bVar.addView(linearLayout, new LinearLayout.LayoutParams(-1, 0, 1.55f));
        TextView textView2 = SettingsTransfer.createLabel(this, "", 15, -854541, true);
        textView2.setGravity(Gravity.CENTER_VERTICAL);
        textView2.setMaxLines(2);
        this.mStatusText = textView2;
        // Marks the status as a live region so accessibility services announce its changes.
        textView2.setAccessibilityLiveRegion(1);
        TextView textView3 = this.mStatusText;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
        }
        bVar.addView(textView3, new LinearLayout.LayoutParams(-1, 0, 0.8f));
        TextView hintText = SettingsTransfer.createLabel(this, getString(2131559410), 13, -4669252, false);
        hintText.setGravity(Gravity.CENTER_VERTICAL);

        this.hint = hintText;
        bVar.addView(hintText, new LinearLayout.LayoutParams(-1, 0, 1.35f));
        dVar.bodyLayout.addView(bVar, new LinearLayout.LayoutParams(-1, -1));
        // Pairs each sidebar entry's resource id, label and action; RumbleTestAction kinds 1 to 3
        // run for the matching entries.
        dVar.setItems(new int[] {
            2131099669,
            2131099670,
            2131099672
        }, new String[] {
            getString(2131558921),
            getString(2131558914),
            getString(2131559419)
        }, new Runnable[] {
            new RumbleTestAction(this, 1),
            new RumbleTestAction(this, 2),
            new RumbleTestAction(this, 3)
        }, new boolean[] { true, true, true });
        // Runs before focus is requested, so the target button already carries its label.
        updateTargets();
        View focusTarget = this.targetButton;
        if (focusTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetButton");
            throw null;
        }
        focusTarget.requestFocus();
        Button button2 = this.targetButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetButton");
            throw null;
        }
        this.defaultButton = button2;
    }

    public final void updateStatus() {
        TextView textView = this.mStatusText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
        }
        int resId;
        // Maps mState's ordinal to a string resource; an ordinal above 5 throws H1.a_2.
        switch (this.mState.ordinal()) {
            case 0:
                resId = 2131559412;
                break;
            case 1:
                resId = 2131559417;
                break;
            case 2:
                resId = 2131559407;
                break;
            case 3:
                resId = 2131559420;
                break;
            case 4:
                resId = 2131559423;
                break;
            case 5:
                resId = 2131559409;
                break;
            default:
                throw new H1.a_2();
        }
        textView.setText(resId);
    }

    public final void updateTargets() {
        RumbleController rumbleController = this.output;
        if (rumbleController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("output");
            throw null;
        }
        Collection collection;
        // A closed controller yields J1.x_2.d instead of listing devices.
        if (rumbleController.closed) {
            collection = J1.x_2.d;
        } else {
            ArrayList listRumbleDevices = rumbleController.listRumbleDevices();
            ArrayList collection2 = new ArrayList<>(J1.q_2.Q(listRumbleDevices));
            for (Endpoint endpoint : (ArrayList<Endpoint>) listRumbleDevices) {
                // Only each endpoint's target is kept; selection and labels use nothing else.
                collection2.add(endpoint.target);
            }
            collection = collection2;
        }
        this.mTargets = collection;
        // Keep the chosen target while it is still listed; otherwise prefer a
        // non-system device, then the first one.
        boolean known = false;
        for (Object candidate : collection) {
            if (Intrinsics.areEqual(((RumbleTestTarget) candidate).id, this.targetName)) {
                known = true;
                break;
            }
        }
        if (!known) {
            RumbleTestTarget preferred = null;
            for (Object candidate : (Iterable) this.mTargets) {
                if (!((RumbleTestTarget) candidate).system) {
                    preferred = (RumbleTestTarget) candidate;
                    break;
                }
            }
            String id;
            // If no non-system device exists or its id is null, the first list entry is used; if
            // that also gives null, targetName becomes null.
            if (preferred == null || (id = preferred.id) == null) {
                RumbleTestTarget first = (RumbleTestTarget) J1.o_2.c0((List) this.mTargets);
                id = first != null ? first.id : null;
            }
            this.targetName = id;
        }
        // Looks the selected target up again in mTargets; it stays null when nothing matches.
        RumbleTestTarget rumbleTestTarget4 = null;
        for (Object candidate : (Iterable) this.mTargets) {
            if (Intrinsics.areEqual(((RumbleTestTarget) candidate).id, this.targetName)) {
                rumbleTestTarget4 = (RumbleTestTarget) candidate;
                break;
            }
        }
        TextView button = this.targetButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetButton");
            throw null;
        }
        String targetLabel;
        if (rumbleTestTarget4 != null) {
            // A system target shows a fixed label instead of its name; a null name or a missing
            // target uses a fallback string.
            targetLabel = rumbleTestTarget4.system ? getString(2131559408) : rumbleTestTarget4.name;
            if (targetLabel == null) {
                targetLabel = getString(2131559415);
            }
        } else {
            targetLabel = getString(2131559415);
        }
        button.setText(getString(2131559421, targetLabel));
        Button button2 = this.targetButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetButton");
            throw null;
        }
        button2.setContentDescription(button2.getText());
        TextView textView = this.capabilities;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("capabilities");
            throw null;
        }
        CharSequence charSequence;
        int n;
        // No target or zero motors shows one message, and a system target shows another. Otherwise
        // one motor uses a single-motor string, and more motors use a formatted count, so 2 motors
        // format the count string with 2.
        if (rumbleTestTarget4 != null && (n = rumbleTestTarget4.motorCount) != 0) {
            if (rumbleTestTarget4.system) {
                charSequence = getString(2131559416);
            } else {
                charSequence = n == 1 ? getString(2131559418) : getString(2131559414, Integer.valueOf(n));
            }
        } else {
            charSequence = getString(2131559423);
        }
        textView.setText(charSequence);
        for (Map.Entry<EdgeTrigger, Button> entry : this.modeButtons.entrySet()) {
            EdgeTrigger mode = entry.getKey();
            Button button3 = entry.getValue();
            // Every mode needs a target with motors. BOTH is then always enabled, but LOW and HIGH
            // only for a non-system target with at least two motors. So a one-motor non-system pad
            // enables BOTH alone, and so does a two-motor system target.
            button3.setEnabled(rumbleTestTarget4 != null && rumbleTestTarget4.motorCount > 0
                    && (mode == EdgeTrigger.BOTH || (!rumbleTestTarget4.system && rumbleTestTarget4.motorCount >= 2)));
        }
        // Status is refreshed last so it shows the current mState.
        updateStatus();
    }

    public final void resetRumble() {
        RumbleController rumbleController = this.output;
        if (rumbleController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("output");
            throw null;
        }
        // Stops output and rebuilds the target list without changing mState, unlike stopRumble.
        rumbleController.stopAndNotify();
        updateTargets();
    }

    public final void stopRumble() {
        RumbleController rumbleController = this.output;
        if (rumbleController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("output");
            throw null;
        }
        rumbleController.stopAndNotify();
        // Marks the job STOPPED so the status line shows the manual stop.
        this.mState = JobState.STOPPED;
        updateStatus();
    }

    public final void pressDefaultButton() {
        // Acts only while resumed, focused and free of dialogs, and only when the sidebar menu is
        // closed and the default view is shown and enabled.
        if (this.resumed && hasWindowFocus() && !DialogStack.hasDialogs(this)) {
            SidebarLayout dVar = this.navigationView;
            if (dVar == null || !dVar.isMenuOpen()) {
                View view = this.defaultButton;
                if (view != null && view.isShown() && view.isEnabled()) {
                    view.performClick();
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "out");
        // Saved under the key that onCreate reads back.
        bundle.putString("target", this.targetName);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        RumbleController rumbleController = this.output;
        if (rumbleController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("output");
            throw null;
        }
        // The controller's stateListener is replaced with one bound to this activity on every
        // resume.
        rumbleController.stateListener = new DispatchFunction(4, this);
        InputManager inputManager = (InputManager) getSystemService(InputManager.class);
        this.inputManager = inputManager;
        if (inputManager != null) {
            // Device callbacks are delivered on the main looper, so resetRumble updates views on
            // the UI thread.
            inputManager.registerInputDeviceListener(this, new Handler(Looper.getMainLooper()));
        }
        // Relists targets, since devices may have changed while paused.
        updateTargets();
    }

    @Override
    public final void onPause() {
        this.resumed = false;
        RumbleController rumbleController = this.output;
        if (rumbleController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("output");
            throw null;
        }
        // Vibration stops and device callbacks are removed before the activity leaves the
        // foreground.
        rumbleController.stopAndNotify();
        InputManager inputManager = this.inputManager;
        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(this);
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        RumbleController rumbleController = this.output;
        if (rumbleController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("output");
            throw null;
        }
        // Releases the controller before the activity is destroyed.
        rumbleController.close();
        super.onDestroy();
    }

    @Override
    public final void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // Losing window focus, for example to a dialog, stops any running rumble; regaining focus
        // does nothing.
        if (!z) {
            RumbleController rumbleController = this.output;
            if (rumbleController != null) {
                rumbleController.stopAndNotify();
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        Intrinsics.checkNotNullParameter(keyEvent, "event");
        if (!DialogStack.hasDialogs(this)) {
            SidebarLayout dVar = this.navigationView;
            // A and X are consumed on both down and up while no dialog or menu is open, so they
            // never reach focused views; only a non-canceled up triggers an action.
            if ((dVar == null || !dVar.isMenuOpen()) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X)) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
                        // A performs the default button's click, and X stops rumble.
                        pressDefaultButton();
                    } else {
                        stopRumble();
                    }
                }
                return true;
            }
        }
        // Other keys, and A or X while a dialog or the menu is open, follow normal dispatch.
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void onInputDeviceAdded(int i) {
        // Any device being added, changed or removed stops rumble and rebuilds the target list.
        resetRumble();
    }

    @Override
    public final void onInputDeviceChanged(int i) {
        resetRumble();
    }

    @Override
    public final void onInputDeviceRemoved(int i) {
        resetRumble();
    }
}
