/*
 * Entry to the native runtime of the xenia-app library: init hands it the application context,
 * which the library keeps for its later calls into Java. The library must already be loaded.
 */
package jp.pridanex.emulator;

import android.content.Context;

public final class NativeRuntime {
    private NativeRuntime() {
    }

    public static native void init(Context context);
}
