/* Stands in for the obfuscated androidx.compose.material3.ColorSchemeKt: a is
 * LocalColorScheme, which MaterialTheme (A.l_2.a) provides. */
package A;

public final class c_2 {
    public static final D.W0_2 a = new D.W0_2(null);

    private c_2() {
    }
}
