/*
 * Calls RemoteHost.shutdown when the screen-off broadcast arrives; a null intent or any other
 * action does nothing.
 */
package jp.pridanex.emulator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenOffReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (W1.j_2.a(intent != null ? intent.getAction() : null, "android.intent.action.SCREEN_OFF")) {
            RemoteHost.shutdown();
        }
    }
}
