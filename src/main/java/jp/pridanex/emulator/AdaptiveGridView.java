/*
 * GridView that recomputes its column count on each measure, sizing TV tiles from the available
 * height and other tiles from a fixed dp width.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

public final class AdaptiveGridView extends GridView {
    public final GameLibraryView owner;
    public final int maxColumns;
    public final int columnDp;

    public AdaptiveGridView(GameLibraryView gameLibraryView, Context context, int maxColumns, int columnDp) {
        super(context);
        this.owner = gameLibraryView;
        this.maxColumns = maxColumns;
        this.columnDp = columnDp;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (TvDisplayController.isTvMode(getContext())) {
            // On TV the gap is 1.4% of the height and the target tile width is height / (2.15 ×
            // 1.44), or 3.15 instead of 2.15 in viewMode 2. With height 1000, width 1900 and no
            // padding this gives gap 14, tile 323, columns (1900 + 14) / (323 + 14) = 5, and
            // column width (1900 − 4 × 14) / 5 = 368.
            int max = Math.max(1, Math.round(View.MeasureSpec.getSize(heightMeasureSpec) * 0.014f));
            int max2 = Math.max(1, Math.round(View.MeasureSpec.getSize(heightMeasureSpec) / ((this.owner.viewMode == 2 ? 3.15f : 2.15f) * 1.44f)));
            int max3 = Math.max(1, (View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight());
            int max4 = Math.max(1, (max3 + max) / (max2 + max));
            setNumColumns(max4);
            setColumnWidth(Math.max(1, ((max3 - ((max4 - 1) * max)) / max4)));
            setHorizontalSpacing(max);
            setVerticalSpacing(max);
            setStretchMode(0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Each column needs columnDp plus 12dp of spacing, and adding 12dp to the width lets the
        // last column go without trailing spacing; the count is capped at maxColumns and kept at
        // least 1.
        int max5 = Math.max(1, Math.min(this.maxColumns, (((View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight()) + SettingsTransfer.dpToPx(getContext(), 12.0f)) / SettingsTransfer.dpToPx(getContext(), this.columnDp + 12)));
        if (getNumColumns() != max5) {
            setNumColumns(max5);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
