/*
 * Stands in for org.libsdl.app.SDL (the Java side of SDL): the context SDL works against. This
 * stand-in has no native SDL half to set up and reports no extra device.
 */
package org.libsdl.app;

import android.content.Context;

public class SDL {
    private static Context context;

    /** The Java side binds no native SDL methods here. */
    public static void setupJNI() {
    }

    /** Resets SDL's Java state: no context. */
    public static void initialize() {
        setContext(null);
    }

    public static void setContext(Context newContext) {
        context = newContext;
    }

    public static Context getContext() {
        return context;
    }
}
