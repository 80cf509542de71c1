/*
 * Releases the lock on a staged game source of SafLaunchActivity on its worker, after the tasks
 * queued before it: when the activity ends without handing the game off (kind 0), or when it
 * comes back after the hand-off (kind 3).
 */
package jp.pridanex.emulator;

import android.util.Log;

public final class SessionCloser implements Runnable {
    public final SafLaunchActivity activity;
    public final FileLockHandle session;
    public final int kind;

    public SessionCloser(SafLaunchActivity activity, FileLockHandle session, int kind) {
        this.activity = activity;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        session.close();
        Log.i("SafLaunch", (kind == 0 ? "Source released: " : "Source released after hand-off: ") + session.file.getName());
    }
}
