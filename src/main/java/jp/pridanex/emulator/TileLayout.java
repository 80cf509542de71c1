/*
 * ViewGroup that fills its whole measured area with a grid of equal cells, laying children out in
 * row-major order. It uses four columns from 560dp width upward and two below that. onMeasure sets
 * columns, which onLayout reads, so measuring must happen before layout. spacing is the gap
 * between cells and starts at 0.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class TileLayout extends ViewGroup {
    public int columns;
    public int spacing;

    public TileLayout(Context context) {
        super(context);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            int column = index % columns;
            int measuredWidth = childAt.getMeasuredWidth();
            int gap = spacing;
            int left = (measuredWidth + gap) * column;
            int top = (index / columns) * (childAt.getMeasuredHeight() + gap);
            childAt.layout(left, top, childAt.getMeasuredWidth() + left, childAt.getMeasuredHeight() + top);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int size2 = View.MeasureSpec.getSize(heightMeasureSpec);
        if (size >= SettingsTransfer.dpToPx(getContext(), 560.0f)) {
            columns = 4;
        } else {
            columns = 2;
        }
        int childCount = getChildCount();
        int columnCount = columns;
        int rows = ((childCount + columnCount) - 1) / columnCount;
        int gap = spacing;
        int iMax = Math.max(1, (size - ((columnCount - 1) * gap)) / columnCount);
        // Cell sizes leave room for the gaps. With 4 columns, width 1200, height 800, spacing 10
        // and six children there are 2 rows and cells of 292 by 395, and the sixth child sits at
        // left 302, top 405.
        int iMax2 = Math.max(1, (size2 - ((rows - 1) * gap)) / Math.max(1, rows));
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).measure(View.MeasureSpec.makeMeasureSpec(iMax, 1073741824), View.MeasureSpec.makeMeasureSpec(iMax2, 1073741824));
        }
        setMeasuredDimension(size, size2);
    }
}
