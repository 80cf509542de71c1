/* Stands in for the obfuscated androidx.compose.ui.platform.AndroidCompositionLocals_androidKt:
 * a LocalConfiguration, b LocalContext, f LocalView. The hosting view provides them. */
package o0;

public final class P_2 {
    public static final D.W0_2 a = new D.W0_2(null);
    public static final D.W0_2 b = new D.W0_2(null);
    public static final D.W0_2 f = new D.W0_2(null);

    private P_2() {
    }
}
