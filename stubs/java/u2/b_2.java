/* Stands in for an obfuscated outline of generated data-class hashCode code: one step for a String
 * field. */
package u2;

public final class b_2 {
    private b_2() {
    }

    /** (hash + value's hash) * multiplier. */
    public static int b(int hash, int multiplier, String value) {
        return (hash + value.hashCode()) * multiplier;
    }
}
