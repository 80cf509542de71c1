/* Stands in for an obfuscated small value class that the shrinker shares between unrelated uses:
 * a value a, a long b and an optional value c (a release with the time it was checked; an
 * emulator activity with its native handle). */
package i0;

public final class d_2 {
    public final Object a;
    public final long b;
    public final Object c;

    public d_2(Object a, long b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public d_2(Object a, long b) {
        this(a, b, null);
    }
}
