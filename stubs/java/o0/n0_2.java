/* Stands in for the obfuscated androidx.compose.ui.platform.ViewCompositionStrategy: when a compose
 * view disposes its composition. e is DisposeOnViewTreeLifecycleDestroyed: when the lifecycle of
 * the owner found in the view tree is destroyed. */
package o0;

public final class n0_2 {
    public static final n0_2 e = new n0_2("DisposeOnViewTreeLifecycleDestroyed");

    public final String a;

    private n0_2(String name) {
        this.a = name;
    }

    @Override
    public String toString() {
        return a;
    }
}
