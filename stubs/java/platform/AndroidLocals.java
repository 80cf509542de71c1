/* Stands in for the Android composition locals under a named type: localContext is LocalContext
 * (o0.P_2.b). */
package platform;

public final class AndroidLocals {
    public static final D.W0_2 localContext = o0.P_2.b;

    private AndroidLocals() {
    }
}
