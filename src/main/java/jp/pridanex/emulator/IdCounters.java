/*
 * Static shared state: an atomic long id counter starting at zero.
 */
package jp.pridanex.emulator;

import java.util.concurrent.atomic.AtomicLong;

public abstract class IdCounters {
    public static final AtomicLong nextId = new AtomicLong(0L);

    public static final h2.D_2 pool = h2.E_2.a(32);
}
