/*
 * Keeps one activity's service binding alive. When the binding dies, it rebinds to
 * RemoteHostService, but only if the application's connections map still holds this exact object
 * for the activity, so a replaced connection stays unbound.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

public final class RemoteServiceConnection implements ServiceConnection {
    public final RemoteApplication application;
    public final Activity activity;

    public RemoteServiceConnection(RemoteApplication application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public final void onBindingDied(ComponentName componentName) {
        // Rebind only while this connection is still the one registered for the activity.
        if (application.connections.get(activity) == this) {
            // The dead binding is released before binding again with the same connection object.
            // The bind flags differ on SDK level 34 and later.
            activity.unbindService(this);
            Intent intent = new Intent(activity, RemoteHostService.class);
            activity.bindService(intent, this, Build.VERSION.SDK_INT >= 34 ? 513 : 1);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder itself is not used.
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
