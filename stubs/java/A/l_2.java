/* Stands in for the obfuscated androidx.compose.material3.MaterialThemeKt: a is MaterialTheme,
 * which provides the colour scheme to its content and composes the content. */
package A;

public final class l_2 {
    private l_2() {
    }

    public static void a(a_2 colorScheme, Object shapes, Object typography, L.e_2 content, D.q_2 composer, int changed) {
        composer.S(-2127166334);
        composer.provide(c_2.a.a(colorScheme), () -> content.f(composer, 0));
        composer.p(false);
    }
}
