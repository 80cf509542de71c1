/* Stands in for the obfuscated androidx.compose.foundation.lazy.LazyListStateKt: a is
 * rememberLazyListState(), the list state remembered at this call site. */
package s;

public final class w_2 {
    private w_2() {
    }

    public static t_2 a(D.q_2 composer) {
        composer.S(1470655220);
        Object remembered = composer.H();
        if (remembered == D.k_2.a) {
            remembered = new t_2(0, 0);
            composer.c0(remembered);
        }
        composer.p(false);
        return (t_2) remembered;
    }
}
