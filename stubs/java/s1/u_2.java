/* Stands in for an obfuscated class into which the shrinker merged okhttp3.WebSocketListener (the
 * callbacks of a WebSocket, each doing nothing unless overridden: J open, I text message, F peer
 * closing, E closed, G failure) with Compose's TextUnit builder Int.sp (w) and Spacer (a). */
package s1;

public abstract class u_2 {
    /** TextUnit type bits of sp. */
    private static final long UNIT_SP = 0x1_0000_0000L;

    public void J(n2.y_2 webSocket) {
    }

    public void I(A2.g_2 webSocket, String text) {
    }

    public void F(A2.g_2 webSocket, int code, String reason) {
    }

    public void E(A2.g_2 webSocket) {
    }

    public void G(A2.g_2 webSocket, n2.t_2 response) {
    }

    /** value.sp: the TextUnit packing sp and the float value's bits. */
    public static long w(int value) {
        return UNIT_SP | (Float.floatToRawIntBits((float) value) & 0xffffffffL);
    }

    /** Spacer(modifier) of Compose: an empty view of the modifier's size. Without a size it is 0
     * wide and high (as android.widget.Space measures), where a plain View would take all the
     * room its parent offers; unlike Space it draws its background. */
    public static void a(D.q_2 composer, P.m_2 modifier) {
        composer.leaf(-72882467, modifier, context -> new android.view.View(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                setMeasuredDimension(size(widthSpec), size(heightSpec));
            }

            private int size(int spec) {
                int size = MeasureSpec.getSize(spec);
                return MeasureSpec.getMode(spec) == MeasureSpec.EXACTLY ? size
                        : MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST ? Math.min(0, size) : 0;
            }
        });
    }
}
