/* Stands in for the obfuscated androidx.work.Constraints: the conditions a request waits for before
 * it runs. The network type comes as the shrinker stores enums (ordinal + 1): 1 NOT_REQUIRED,
 * 2 CONNECTED. */
package r1;

import java.util.Set;

/**
 * Unlike androidx.work's Constraints, which accepts every network type and device condition, this
 * stub throws UnsupportedOperationException for any network type but not-required or connected,
 * and for any charging, idle, battery, storage or content-URI condition.
 */
public final class d_2 {
    public static final int NETWORK_NOT_REQUIRED = 1;
    public static final int NETWORK_CONNECTED = 2;

    public final B1.k_2 a;
    public final int b;
    public final boolean c;
    public final boolean d;
    public final boolean e;
    public final boolean f;
    public final long g;
    public final long h;
    public final Set i;

    public d_2(B1.k_2 networkRequest, int networkType, boolean requiresCharging, boolean requiresDeviceIdle,
               boolean requiresBatteryNotLow, boolean requiresStorageNotLow, long contentTriggerUpdateDelayMillis,
               long contentTriggerMaxDelayMillis, Set contentUriTriggers) {
        if (networkType != NETWORK_NOT_REQUIRED && networkType != NETWORK_CONNECTED) {
            throw new UnsupportedOperationException("Network type " + networkType + " is not supported here");
        }
        if (requiresCharging || requiresDeviceIdle || requiresBatteryNotLow || requiresStorageNotLow || !contentUriTriggers.isEmpty()) {
            throw new UnsupportedOperationException("Only network constraints are supported here");
        }
        this.a = networkRequest;
        this.b = networkType;
        this.c = requiresCharging;
        this.d = requiresDeviceIdle;
        this.e = requiresBatteryNotLow;
        this.f = requiresStorageNotLow;
        this.g = contentTriggerUpdateDelayMillis;
        this.h = contentTriggerMaxDelayMillis;
        this.i = contentUriTriggers;
    }
}
