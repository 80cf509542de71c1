/* Stands in for the renamed outside helper (package appstate) that tells whether the app's process
 * is in a given state. The only state the code asks about is "foreground": the platform's own
 * answer is used, the importance that ActivityManager.getMyMemoryState reports for this process. */
package appstate;

import android.app.ActivityManager;

public final class AppState {
    private AppState() {
    }

    /** "foreground": true while this process has a foreground activity or service. */
    public static boolean isActive(String state) {
        if (!"foreground".equals(state)) {
            throw new IllegalArgumentException("Unknown app state: " + state);
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
