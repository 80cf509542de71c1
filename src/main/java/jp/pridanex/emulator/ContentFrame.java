/*
 * A FrameLayout that keeps its content clear of the system bars, display cutout and soft keyboard:
 * an InsetsPaddingListener pads it to those insets. The static helpers give the bar insets used
 * to measure content against the window, and the full content insets.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Insets;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public final class ContentFrame extends FrameLayout {

    public ContentFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnApplyWindowInsetsListener(new InsetsPaddingListener(this, context, null));
    }

    /** The system bar and display cutout insets. */
    public static Insets getSystemBarInsets(Context context, WindowInsets insets) {
        return insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
    }

    /** The bar and cutout insets, with the bottom raised to the soft keyboard while it shows. */
    public static Insets computeInsets(Context context, WindowInsets insets) {
        return Insets.max(getSystemBarInsets(context, insets), insets.getInsets(WindowInsets.Type.ime()));
    }
}
