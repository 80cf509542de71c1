/* Stands in for the obfuscated androidx.compose.ui.platform.CompositionLocalsKt: h is
 * LocalDensity. The hosting view provides it. */
package o0;

public final class f0_2 {
    public static final D.W0_2 h = new D.W0_2(null);

    private f0_2() {
    }
}
