/*
 * Stands in for org.libsdl.app.HIDDeviceManager (SDL's USB/Bluetooth HID device manager): one
 * shared manager per process, counted by acquire and release. It finds no HID device, so SDL sees
 * no extra controller.
 */
package org.libsdl.app;

import android.content.Context;

public class HIDDeviceManager {
    private static HIDDeviceManager shared;
    private static int refCount;

    private final Context context;

    private HIDDeviceManager(Context context) {
        this.context = context;
    }

    public static synchronized HIDDeviceManager acquire(Context context) {
        if (refCount++ == 0) {
            shared = new HIDDeviceManager(context);
        }
        return shared;
    }

    public static synchronized void release(HIDDeviceManager manager) {
        if (manager == shared && --refCount == 0) {
            shared = null;
        }
    }
}
