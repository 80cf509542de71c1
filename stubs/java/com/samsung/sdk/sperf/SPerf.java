/*
 * Stands in for com.samsung.sdk.sperf.SPerf (Samsung's performance SDK). This stand-in carries no
 * client for Samsung's performance service, so initialize reports that no service is available
 * and the code keeps its normal scheduling.
 */
package com.samsung.sdk.sperf;

import android.content.Context;

public final class SPerf {
    private SPerf() {
    }

    /** True once the vendor service is bound; never here. */
    public static boolean initialize(Context context) {
        return false;
    }

    static boolean isInitialized() {
        return false;
    }

    public static String getVersionName() {
        return "none";
    }
}
