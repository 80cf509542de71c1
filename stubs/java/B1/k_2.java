/* Stands in for the obfuscated androidx.work.impl.utils.NetworkRequestCompat: an optional
 * platform NetworkRequest (a) that a constraint may name; b is the one with none. */
package B1;

public final class k_2 {
    public static final k_2 b = new k_2(null);

    public final Object a;

    public k_2(Object networkRequest) {
        this.a = networkRequest;
    }
}
