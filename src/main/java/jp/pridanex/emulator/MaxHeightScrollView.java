/*
 * Caps a ScrollView's height to a share of the emulator activity's usable window height, which is
 * read again on every measure pass.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ScrollView;

public final class MaxHeightScrollView extends ScrollView {
    public final EmulatorActivity activity;

    public MaxHeightScrollView(EmulatorActivity context, EmulatorActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Context context = this.activity;
        WindowMetrics windowMetrics = context.getSystemService(WindowManager.class).getCurrentWindowMetrics();
        Insets insetsForWindowMetrics = ContentFrame.getSystemBarInsets(context, windowMetrics.getWindowInsets());
        Rect bounds = windowMetrics.getBounds();
        int height = (bounds.height() - insetsForWindowMetrics.top) - insetsForWindowMetrics.bottom;
        // Usable height is the window bounds minus the top and bottom bar insets. The cap is 90
        // percent of that height minus 160 dp scaled up by font scale, but never below 48 dp. For
        // example, with 2000 px of height and 160 dp coming to 480 px, the cap is 1800 - 480 =
        // 1320 px.
        int max = Math.max(SettingsTransfer.dpToPx(context, 48.0f), ((int) (((float) height) * 0.9f)) - SettingsTransfer.dpToPx(context, 160.0f * Math.max(1.0f, getResources().getConfiguration().fontScale)));
        // Unless the parent spec is unspecified, its size also limits the cap; the child is then
        // measured with an at-most spec.
        if (MeasureSpec.getMode(heightMeasureSpec) != 0) {
            max = Math.min(max, MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, Integer.MIN_VALUE));
    }
}
