/* Stands in for the obfuscated kotlin.Unit: the single value a that functions returning nothing
 * return. */
package I1;

public final class o_2 {
    public static final o_2 a = new o_2();

    private o_2() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
