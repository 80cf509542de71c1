/*
 * A LinearLayout that rewrites its children's layout params from the height it is given, then runs
 * the normal measure. In proportional mode it splits the height among the text rows and sizes each
 * row's padding, auto-size text and icon from its height. A leading ProfileSlotView is widened to
 * the full width. Without proportional mode, a leading ProfileSlotView gets a width from the
 * height the other children leave. In proportional mode every non-slot child is cast to TextView.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ProportionalLinearLayout extends LinearLayout {
    public final GameLibraryView host;
    public final boolean proportional;

    public ProportionalLinearLayout(final GameLibraryView host, final Context context, final boolean proportional) {
        super(context);
        this.host = host;
        this.proportional = proportional;
    }

    @Override
    public final void onMeasure(final int widthSpec, final int heightSpec) {
        // Mode 0 is MeasureSpec.UNSPECIFIED. With no height limit there is nothing to divide, so
        // the params are left as they are.
        if (this.proportional && MeasureSpec.getMode(heightSpec) != 0) {
            // Split the height evenly among the text rows, leaving room for a leading slot view.
            final int height = MeasureSpec.getSize(heightSpec);
            // The gap between children is 1.4% of the height, at least 1 px. A height of 500 gives
            // round(7.0) = 7.
            final int gap = Math.max(1, Math.round(height * 0.014f));
            int slotHeight;
            if (this.getChildCount() > 0 && this.getChildAt(0) instanceof ProfileSlotView) {
                // A slot view in first place reserves 1.44 times the width as height, so a 300 px
                // wide layout reserves 432 px.
                slotHeight = Math.round(MeasureSpec.getSize(widthSpec) * 1.44f);
            } else {
                slotHeight = 0;
            }
            final int rows = this.getChildCount() - (slotHeight > 0 ? 1 : 0);
            // The height left after the slot and the gaps between children, but never less than
            // one pixel per row.
            final int available = Math.max(rows, height - slotHeight - (this.getChildCount() - 1) * gap);
            int row = 0;
            for (int j = 0; j < this.getChildCount(); j++) {
                final View child = this.getChildAt(j);
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                layoutParams.bottomMargin = j == this.getChildCount() - 1 ? 0 : gap;
                if (child instanceof ProfileSlotView) {
                    layoutParams.width = MeasureSpec.getSize(widthSpec);
                } else {
                    // Leftover pixels go one each to the first rows. For example, 100 px over 3
                    // rows gives 34, 33 and 33.
                    final int rowHeight = available / rows + (row < available % rows ? 1 : 0);
                    layoutParams.height = rowHeight;
                    final TextView textView = (TextView) child;
                    final int padding = Math.max(1, rowHeight / 6);
                    final int minTextSize = Math.max(1, rowHeight / 6);
                    final int maxTextSize = Math.max(minTextSize + 1, rowHeight / 3);
                    // The text view is only set up again when its auto-size range or padding
                    // differs, so repeated measure passes with the same height change nothing.
                    if (textView.getAutoSizeMinTextSize() != minTextSize || textView.getAutoSizeMaxTextSize() != maxTextSize || textView.getPaddingLeft() != padding) {
                        textView.setMinHeight(0);
                        textView.setSingleLine(true);
                        textView.setPadding(padding, 0, padding, 0);
                        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the text sizes are in pixels,
                        // like rowHeight.
                        textView.setAutoSizeTextTypeUniformWithConfiguration(minTextSize, maxTextSize, 1, 0);
                        // Only the start drawable is resized, to a square a third of the row
                        // height. It is set back on the view so the new bounds take effect.
                        final Drawable drawable = textView.getCompoundDrawablesRelative()[0];
                        if (drawable != null) {
                            final int iconSize = Math.max(1, rowHeight / 3);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            textView.setCompoundDrawablesRelative(drawable, null, null, null);
                            textView.setCompoundDrawablePadding(padding);
                        }
                    }
                    row++;
                }
            }
        } else if (this.getChildCount() > 0 && this.getChildAt(0) instanceof ProfileSlotView && MeasureSpec.getMode(heightSpec) != 0) {
            int remaining = MeasureSpec.getSize(heightSpec);
            for (int i = 1; i < this.getChildCount(); ++i) {
                final View child = this.getChildAt(i);
                this.measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                remaining -= child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
            }
            final LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.getChildAt(0).getLayoutParams();
            // The width is the leftover height less the slot's bottom margin, divided by 1.44,
            // clamped to 1..full width. With 500 px left and a 10 px margin, that gives 490 /
            // 1.44, which is 340.
            layoutParams2.width = Math.max(1, Math.min(MeasureSpec.getSize(widthSpec), (int) ((remaining - layoutParams2.bottomMargin) / 1.44f)));
        }
        // The real measure runs after the params change, so the new sizes apply in this same pass.
        super.onMeasure(widthSpec, heightSpec);
    }
}
