/*
 * Device class checks for layout decisions.
 */
package jp.pridanex.emulator;

import android.content.Context;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Large-screen layout: a tablet-sized screen (smallest width 600 dp or more) or a TV. */
    public static boolean isTabletLayout(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 || TvDisplayController.isTvMode(context);
    }
}
