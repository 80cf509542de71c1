/*
 * The game-info screen's icon slot: a frame that stays square (as wide as it is given, at most
 * 160 dp), with the title's initial under the icon image.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class IconFrameLayout extends FrameLayout {
    public IconFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), SettingsTransfer.dpToPx(getContext(), 160));
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }
}
