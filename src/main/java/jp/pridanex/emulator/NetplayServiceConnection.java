/*
 * Connects NetplayActivity to the netplay service. On connect it stores the service, registers the
 * activity as a listener, resets service fields, queues NetplayTask 0 on the worker and refreshes
 * the UI.
 */
package jp.pridanex.emulator;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class NetplayServiceConnection implements ServiceConnection {
    public final NetplayActivity activity;

    public NetplayServiceConnection(NetplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.service = ((NetplayBinder) service).service;
        this.activity.service.listeners.add(this.activity);
        this.activity.service.watched = true;
        this.activity.service.timestamp = 0L;
        this.activity.service.worker.execute(new NetplayTask(this.activity.service, 0));
        this.activity.sessionUpdated();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service reference is cleared first, and then the activity shows the
        // "connection_lost" error.
        this.activity.service = null;
        this.activity.showError("connection_lost");
    }
}
