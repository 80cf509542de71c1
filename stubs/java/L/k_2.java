/* Stands in for the obfuscated androidx.compose.runtime.internal.ComposableLambdaKt: d is
 * rememberComposableLambda(key, block): the lambda remembered at this call site, updated to the
 * newest block on every pass. */
package L;

public final class k_2 {
    private k_2() {
    }

    public static e_2 d(int key, Object block, D.q_2 composer) {
        composer.S(key);
        Object remembered = composer.H();
        e_2 lambda;
        if (remembered == D.k_2.a) {
            lambda = new e_2(key, true, block);
            composer.c0(lambda);
        } else {
            lambda = (e_2) remembered;
            lambda.block = block;
        }
        composer.p(false);
        return lambda;
    }
}
