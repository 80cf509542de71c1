/*
 * Loads the xenia-app native library when the class is initialized.
 */
package jp.pridanex.emulator;

public abstract class AppNativeLoader {
    // Assigned in the static block so that reading it loads the native library.
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        System.loadLibrary("xenia-app");
    }
}
