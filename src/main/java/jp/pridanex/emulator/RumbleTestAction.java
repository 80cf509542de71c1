/*
 * The rumble test screen's sidebar actions (RumbleTestActivity), by kind: 0 the back arrow and 2
 * the Back entry leave the screen, 1 Select presses the focused button, 3 opens the choice of
 * target device.
 */
package jp.pridanex.emulator;

public final class RumbleTestAction implements Runnable {
    public final RumbleTestActivity activity;
    public final int kind;

    public RumbleTestAction(RumbleTestActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RumbleTestActivity activity = this.activity;
        switch (kind) {
            case 1:
                activity.pressDefaultButton();
                return;
            case 3:
                if (activity.targetButton != null && activity.targetButton.isEnabled()) {
                    activity.targetButton.performClick();
                }
                return;
            default:
                activity.finish();
        }
    }
}
