/* Stands in for the obfuscated androidx.compose.ui.input.pointer.AwaitPointerEventScope, the
 * receiver of a gesture that waits for pointer events; d() is its viewConfiguration, whose a() is
 * the touch slop in pixels. */
package h0;

public interface v_2 {
    ViewConfiguration d();

    /** Compose's ViewConfiguration, as far as gestures read it. */
    interface ViewConfiguration {
        /** touchSlop. */
        float a();
    }
}
