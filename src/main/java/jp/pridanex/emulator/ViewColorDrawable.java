/*
 * A solid ColorDrawable with a fixed color whose intrinsic size is 40 by 3 dp, converted to pixels
 * through the tab bar view's context.
 */
package jp.pridanex.emulator;

import android.graphics.drawable.ColorDrawable;

public final class ViewColorDrawable extends ColorDrawable {
    public final TvTabBar view;
    public ViewColorDrawable(TvTabBar view) { super(0xff107c10); this.view = view; }
    @Override public final int getIntrinsicWidth()  { return SettingsTransfer.dpToPx(view.getContext(), 40.0f); }
    @Override public final int getIntrinsicHeight() { return SettingsTransfer.dpToPx(view.getContext(), 3.0f); }
}
