/* Stands in for the obfuscated androidx.work.PeriodicWorkRequest.Builder, the repeat interval given
 * in hours. */
package r1;

import java.util.concurrent.TimeUnit;

public final class A_2 extends h1.x_2 {
    public A_2(Class workerClass, long repeatIntervalHours) {
        super(workerClass);
        b.intervalMillis = Math.max(TimeUnit.MINUTES.toMillis(15), TimeUnit.HOURS.toMillis(repeatIntervalHours));
    }

    @Override
    public Object b() {
        return new B_2(b, c);
    }
}
