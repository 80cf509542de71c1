/* Stands in for the obfuscated merged small lambdas of kotlin-stdlib; kind 4 is the identity
 * function { it } that distinct() gives distinctBy as its key selector. */
package F1;

public final class e_2 implements V1.c_2 {
    private final int kind;

    public e_2(int kind) {
        if (kind != 4) {
            throw new IllegalArgumentException("Unknown lambda kind " + kind);
        }
        this.kind = kind;
    }

    @Override
    public Object g(Object value) {
        return value;
    }
}
