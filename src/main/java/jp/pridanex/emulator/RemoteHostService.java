/*
 * Bound by every started activity of the app (see RemoteApplication) so the process, and with it
 * the remote-controller host, stays alive while the app is in use. Creating the service starts
 * RemoteHost; when the last binding goes, the host stops unless remote mode keeps it running.
 */
package jp.pridanex.emulator;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public final class RemoteHostService extends Service {
    public final Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        RemoteHost.start(getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        RemoteHost.mainHandler.post(new UiActionRunner(6));
        super.onDestroy();
    }
}
