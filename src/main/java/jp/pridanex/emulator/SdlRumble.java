/*
 * Wraps a native rumble object backed by SDL and a shared HID device manager. The first instance
 * created with no SDL context sets SDL up, and if built from an Activity, installs that Activity
 * as the SDL context. A static count of live instances lets the last close clear that context
 * again. Construction and close must run on the main thread, while play, stop and target listing
 * are synchronized on the instance.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.libsdl.app.HIDDeviceManager;
import org.libsdl.app.SDL;

final class SdlRumble implements AutoCloseable {

    /**
     * Static and changed only in the constructor and close, both held to the main thread, so
     * increments and decrements do not race.
     */
    public static int refCount;
    public static Activity sdlActivity;

    public long nativeHandle;
    public boolean registered;
    public long nextRefreshTime;
    public HIDDeviceManager deviceManager;
    public ArrayList endpoints = new ArrayList();
    /**
     * Emptied whenever the target list is refreshed.
     */
    public final HashMap deviceIndexCache = new HashMap();

    private static native long nativeCreate();

    private static native void nativeDestroy(long j);

    private static native int nativePlay(long j, int i, int i2, int i3);

    private static native void nativeStop(long j);

    private static native String nativeTargets(long j);

    public SdlRumble(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("SDL rumble must be initialized by its UI owner");
        }
        System.loadLibrary("xenia-app");
        if (SDL.getContext() == null) {
            SDL.setupJNI();
            SDL.initialize();
            if (context instanceof Activity) {
                sdlActivity = (Activity) context;
                SDL.setContext(sdlActivity);
            }
        }
        // Counted before acquisition can fail, so the close call in the catch below always has a
        // matching decrement.
        refCount++;
        this.registered = true;
        long handle;
        try {
            this.deviceManager = HIDDeviceManager.acquire(context.getApplicationContext());
            handle = nativeCreate();
            this.nativeHandle = handle;
        } catch (RuntimeException | LinkageError e) {
            close();
            throw e;
        }
        // A zero handle leaves a closed but still callable object: play returns -1 and listTargets
        // returns an empty list.
        if (handle == 0) {
            close();
        }
    }

    public final synchronized int rumble(int i, int i2, int i3) {
        // Returns -1 when there is no native object or the first argument is 0; otherwise returns
        // the native result.
        if (this.nativeHandle == 0 || i == 0) {
            return -1;
        }
        return nativePlay(this.nativeHandle, i, i2, i3);
    }

    public final synchronized void stop() {
        if (this.nativeHandle != 0) {
            nativeStop(this.nativeHandle);
        }
    }

    @Override
    public final synchronized void close() {
        // Each step is guarded and resets its own field, so repeated calls are harmless and the
        // reference count drops only once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("SDL rumble must be closed by its UI owner");
        }
        if (this.nativeHandle != 0) {
            nativeDestroy(this.nativeHandle);
            this.nativeHandle = 0L;
        }
        if (this.deviceManager != null) {
            HIDDeviceManager.release(this.deviceManager);
            this.deviceManager = null;
        }
        if (this.registered) {
            this.registered = false;
            int i = refCount - 1;
            refCount = i;
            if (i == 0 && sdlActivity != null) {
                // The SDL context is cleared only if it still points at this activity.
                if (SDL.getContext() == sdlActivity) {
                    SDL.setContext(null);
                }
                sdlActivity = null;
            }
        }
        this.endpoints.clear();
    }

    public final synchronized void stop(int i) {
        if (this.nativeHandle != 0 && i != 0) {
            nativePlay(this.nativeHandle, i, 0, 0);
        }
    }

    public final synchronized ArrayList listDevices() {
        if (this.nativeHandle == 0) {
            return new ArrayList();
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        // The native list is read at most once per second: a refresh at uptime 5000 ms sets the
        // next one at 6000 ms, and calls in between reuse the stored list.
        if (uptimeMillis >= this.nextRefreshTime) {
            this.nextRefreshTime = 1000 + uptimeMillis;
            ArrayList arrayList = new ArrayList();
            try {
                JSONArray jSONArray = new JSONArray(nativeTargets(this.nativeHandle));
                for (int i = 0; i < jSONArray.length(); i++) {
                    arrayList.add(new InputDeviceInfo(jSONArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // A malformed list keeps whatever entries were parsed before the failure.
                Log.w("X360Rumble", "Invalid SDL endpoint list", e);
            }
            this.endpoints = arrayList;
            this.deviceIndexCache.clear();
        }
        // A copy is returned, so callers cannot change the stored list.
        return new ArrayList(this.endpoints);
    }
}
