/* Stands in for the obfuscated androidx.compose.runtime.internal.ComposableLambdaImpl: a
 * composable lambda kept under a source key; calling it with a composer and change flags runs the
 * wrapped block (f: two arguments, e: three). */
package L;

public final class e_2 implements V1.e_2, V1.f_2, V1.g_2, lambdas.ProfileStore {
    public final int key;
    public final boolean tracked;
    public Object block;

    public e_2(int key, boolean tracked, Object block) {
        this.key = key;
        this.tracked = tracked;
        this.block = block;
    }

    @Override
    public Object f(Object composer, Object changed) {
        return ((V1.e_2) block).f(composer, changed);
    }

    @Override
    public Object e(Object p1, Object composer, Object changed) {
        return ((V1.f_2) block).e(p1, composer, changed);
    }

    /** Four-argument blocks (a lazy list item: scope, index, composer, changed). */
    @Override
    public Object d(Object p1, Object p2, Object composer, Object changed) {
        return ((V1.g_2) block).d(p1, p2, composer, changed);
    }
}
