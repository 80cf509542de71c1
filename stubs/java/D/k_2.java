/* Stands in for the obfuscated androidx.compose.runtime.Composer.Companion: a is Composer.Empty. */
package D;

public final class k_2 {
    public static final Z_2 a = new Z_2();

    private k_2() {
    }
}
