/*
 * The application object. While an activity is started it holds a binding to RemoteHostService
 * (the remote-controller host, which keeps the process alive for connected controllers); the
 * binding is kept per activity in connections, so RemoteServiceConnection can rebind a binding
 * that died, and released when the activity stops. Its files dir holds remote-host.json.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;

public final class RemoteApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public final HashMap<Activity, RemoteServiceConnection> connections = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (connections.containsKey(activity)) {
            return;
        }
        RemoteServiceConnection connection = new RemoteServiceConnection(this, activity);
        Intent intent = new Intent(activity, RemoteHostService.class);
        try {
            if (activity.bindService(intent, connection, Build.VERSION.SDK_INT >= 34 ? 513 : 1)) {
                connections.put(activity, connection);
            } else {
                activity.unbindService(connection);
            }
        } catch (RuntimeException ignored) {
            // No binding: the activity simply runs without the remote host.
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        RemoteServiceConnection connection = connections.remove(activity);
        if (connection != null) {
            try {
                activity.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // Already unbound after the binding died.
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onActivityStopped(activity);
    }
}
