/* Stands in for the obfuscated kotlin.NoWhenBranchMatchedException, thrown when an exhaustive
 * when (a switch over an enum or sealed type) meets a value it does not cover. */
package H1;

public final class a_2 extends RuntimeException {
    public a_2() {
        super();
    }
}
