/* Stands in for an obfuscated class into which the shrinker merged androidx.work.WorkManager (the
 * abstract manager, m = enqueueUniqueWork) with two unrelated static helpers: ContextCompat's
 * registerReceiver for app-internal broadcasts (y) and OkHttp's String.toMediaType (o). */
package A1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public abstract class f_2 {
    /** enqueueUniqueWork(name, policy, request). */
    public abstract void m(String uniqueName, r1.v_2 request);

    /** ContextCompat.registerReceiver(context, receiver, filter, RECEIVER_NOT_EXPORTED). */
    public static android.content.Intent y(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /** "type/subtype; parameters".toMediaType(). */
    public static n2.o_2 o(String mediaType) {
        return n2.o_2.b(mediaType);
    }
}
