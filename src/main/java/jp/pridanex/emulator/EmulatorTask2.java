/*
 * Runs one of four EmulatorActivity steps chosen by kind: surface destroyed, surface changed,
 * attach surface, or finish startup, each given the id it was created with.
 */
package jp.pridanex.emulator;

import java.util.concurrent.atomic.AtomicLong;

public final class EmulatorTask2 implements Runnable {
    public final int kind;
    public final EmulatorActivity activity;
    public final long id;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EmulatorActivity.onSurfaceDestroyed(activity, id);
                break;
            case 1:
                EmulatorActivity.onSurfaceChanged(activity, id);
                break;
            case 2: {
                EmulatorActivity activity = this.activity;
                // Does nothing after the activity is destroyed, when id is 0, or when the
                // throttle's AtomicLong has moved on to another id.
                if (!activity.destroyed) {
                    ThrottledByteSource throttle = activity.throttle;
                    // Only act when the id still matches the current one.
                    if (id != 0L) {
                        if (((AtomicLong) throttle.target).get() == id) {
                            // The flag is set before attachSurface is called.
                            if (!activity.surfaceAttached) {
                                activity.surfaceAttached = true;
                            }
                            activity.attachSurface();
                        }
                    }
                }
                break;
            }
            // Any kind other than 0, 1 or 2 finishes startup.
            default:
                EmulatorActivity.finishStartup(activity, id);
                break;
        }
    }

    public EmulatorTask2(EmulatorActivity activity, long id, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.id = id;
    }

}
