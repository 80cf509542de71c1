/* Stands in for the named ComposableLambdaKt: remember is rememberComposableLambda. */
package lambdas;

public final class ComposableLambdas {
    private ComposableLambdas() {
    }

    public static L.e_2 remember(int key, Object block, runtime.ComposerCore composer) {
        return L.k_2.d(key, block, (D.q_2) composer);
    }
}
