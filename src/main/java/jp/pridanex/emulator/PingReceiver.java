/*
 * Receives ping replies for the emulator screen and records them in its performance HUD. A reply
 * counts only when this receiver's nonce equals both the activity's current nonce and the nonce in
 * the reply, so receivers left from earlier sessions change nothing.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;

public final class PingReceiver extends ResultReceiver {

    public final EmulatorActivity activity;
    public final String nonce;

    public PingReceiver(EmulatorActivity emulatorActivity, Handler handler2, String str) {
        super(handler2);
        this.activity = emulatorActivity;
        this.nonce = str;
    }

    @Override
    public final void onReceiveResult(int i2, Bundle bundle) {
        EmulatorActivity emulatorActivity = this.activity;
        String str = emulatorActivity.activeNonce;
        String str2 = this.nonce;
        if (str2.equals(str) && str2.equals(bundle.getString("nonce"))) {
            PerformanceHud performanceHud = emulatorActivity.performanceHud;
            if (performanceHud != null) {
                // Set to -1.0 when the reply carries no ping value; the elapsed-realtime time of
                // receipt is stored beside it.
                performanceHud.lastValue = bundle.getDouble("ping", -1.0d);
                performanceHud.lastSwapCount = SystemClock.elapsedRealtime();
            }
        }
    }
}
