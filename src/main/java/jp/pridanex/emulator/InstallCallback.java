/*
 * Polls the native install session of the tools page every 250 ms while a package install runs
 * and shows its progress (bytes done of total) on the dialog's bar; the bar stays indeterminate
 * until the total is known. Removed from its handler when the install ends (DialogTaskRunnable).
 */
package jp.pridanex.emulator;

import android.os.Handler;
import android.widget.ProgressBar;

public final class InstallCallback implements Runnable {
    public final ToolsActivity activity;
    public final Handler handler;
    public final ProgressBar bar;

    public InstallCallback(ToolsActivity activity, Handler handler, ProgressBar bar) {
        this.activity = activity;
        this.handler = handler;
        this.bar = bar;
    }

    @Override
    public final void run() {
        if (!activity.taskRunning || activity.isDestroyed()) return;
        long[] state = AndroidTools.installProgressNative(activity.nativeHandle, false);
        if (state != null && state.length >= 2 && state[1] > 0) {
            bar.setIndeterminate(false);
            bar.setMax((int) Math.min(state[1], Integer.MAX_VALUE));
            bar.setProgress((int) Math.min(state[0], Integer.MAX_VALUE));
        }
        handler.postDelayed(this, 250L);
    }
}
