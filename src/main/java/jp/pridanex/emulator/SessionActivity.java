/*
 * Shows a placeholder screen and posts a ticker on the main looper, with a deadline 15 seconds
 * after creation. The ticker is removed in onDestroy, so it cannot run against a destroyed
 * activity.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class SessionActivity extends TvAwareActivity {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public long deadline;
    public final PeriodicTask ticker = new PeriodicTask(5, this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.deadline = SystemClock.uptimeMillis() + 15000L;
        setContentView(SidebarLayout.createPlaceholder(this, getString( 2131558787)));
        this.handler.post(this.ticker);
    }

    @Override
    public final void onDestroy() {
        this.handler.removeCallbacks(this.ticker);
        super.onDestroy();
    }
}
