/* Stands in for the obfuscated androidx.compose.runtime.internal.ComposableLambdaImpl: a
 * composable lambda kept under a source key; calling it with a composer and change flags runs the
 * wrapped block (f: two arguments, e: three). */
package L;

public final class e_2 implements V1.e_2, V1.f_2 {
    public final int a;
    public final boolean b;
    public Object c;

    public e_2(int key, boolean tracked, Object block) {
        this.a = key;
        this.b = tracked;
        this.c = block;
    }

    @Override
    public Object f(Object composer, Object changed) {
        return ((V1.e_2) c).f(composer, changed);
    }

    @Override
    public Object e(Object p1, Object composer, Object changed) {
        return ((V1.f_2) c).e(p1, composer, changed);
    }
}
