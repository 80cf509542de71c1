/*
 * The lazily computed values of text spans, chosen by kind. Kind 6 is the shader of a
 * ShaderTextStyle: none while the span's size (its seed state, a packed Compose Size) is
 * unspecified or empty, else the shader its brush makes for that size.
 */
package app.layout;

import kotlin.jvm.functions.Function0;

import text.style.ShaderTextStyle;

public final class BackgroundTask implements Function0<Object> {
    /** Size.Unspecified: both halves are the float NaN bits. */
    private static final long UNSPECIFIED_SIZE = 0x7FC000007FC00000L;

    public final int kind;
    public final Object target;

    public BackgroundTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        if (kind != 6) {
            throw new IllegalStateException("No value for kind " + kind);
        }
        ShaderTextStyle span = (ShaderTextStyle) target;
        long size = ((geometry.ChangeCounter) span.seed.getValue()).packedValue;
        float width = Float.intBitsToFloat((int) (size >>> 32));
        float height = Float.intBitsToFloat((int) size);
        if (size == UNSPECIFIED_SIZE || !(width > 0f) || !(height > 0f)) {
            return null;
        }
        return span.brush.createShader(size);
    }
}
