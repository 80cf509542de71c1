/* Stands in for the obfuscated androidx.compose.foundation.layout.Arrangement object; a is
 * Arrangement.Top / Start: children packed from the start with no gap. */
package q;

public final class h_2 {
    public static final e_2 a = new e_2(0);

    private h_2() {
    }
}
