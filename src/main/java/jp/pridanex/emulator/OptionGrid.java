/*
 * Lays out setting items as focusable cards in a grid and links D-pad focus between them. The
 * constructor builds one card per item, with icon, title and description, and hooks focus, click
 * and key listeners. Each card is a row when isPc is set and a column otherwise. onMeasure asks
 * GridLayoutCalculator for columns, rows and sizes from the available space in dp and the font
 * scale. onLayout then places cards row by row and sets their next-focus ids, relying on the
 * gridInfo left by the preceding measure pass.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class OptionGrid extends ViewGroup {
    public OptionGrid(Context context, ArrayList<SettingItem> items, boolean isPc, boolean isRunning, java.util.function.Consumer onSelect) {
        super(context);
        horizontal = isPc;
        setClipToPadding(false);
        for (var item : items) {
            var box = isPc ? SettingsTransfer.createRow(context) : SettingsTransfer.createColumn(context);
            box.setTag(item.key);
            // The item key is kept as the tag. The generated id lets the next-focus links set in
            // onLayout refer to this card.
            box.setId(View.generateViewId());

            box.setFocusable(true);
            box.setClickable(true);
            box.setGravity(Gravity.CENTER_VERTICAL);
            int p = SettingsTransfer.dpToPx(context, 18);
            box.setPadding(p, p, p, p);
            SettingsTransfer.setRowBackground(box, 0xFF245232);

            var iv = new IconView(context, item.icon);
            var ls = new LinearLayout.LayoutParams(SettingsTransfer.dpToPx(context, 32), SettingsTransfer.dpToPx(context, 32));
            if (isPc) {
                ls.setMarginEnd(SettingsTransfer.dpToPx(context, 16));
            } else {
                ls.bottomMargin = SettingsTransfer.dpToPx(context, 10);
            }
            box.addView(iv, ls);

            var textBox = SettingsTransfer.createColumn(context);
            var title = SettingsTransfer.createLabel(context, context.getString(item.titleRes), 18, 0xFFF2F5F3, true);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            // While a game is running, items flagged inGameNotice show a notice string in place of
            // their own description.
            String desc = context.getString(isRunning && item.restart ? 2131559486 : item.summaryRes);
            var descView = SettingsTransfer.createLabel(context, desc, 13, 0xFFB8C0BC, false);
            descView.setMaxLines(2);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            textBox.addView(title);
            var dparams = new LinearLayout.LayoutParams(-1, -2);
            dparams.topMargin = SettingsTransfer.dpToPx(context, 3);
            textBox.addView(descView, dparams);

            box.addView(textBox, isPc ? new LinearLayout.LayoutParams(0, -2, 1f) :
                    new LinearLayout.LayoutParams(-1, -2));
            box.setContentDescription(context.getString(item.titleRes) + ". " + context.getString(item.summaryRes));
            box.setOnFocusChangeListener(new FocusChangeHandler(descView, 2));
            box.setOnClickListener(new ClickDispatcher(17, onSelect, item));

            // Read before addView, so idx equals this card's index among the children.
            final int idx = getChildCount();
            box.setOnKeyListener(new GridKeyListener(this, idx));
            addView(box);
        }
    }

    /**
     * Fixed from isPc; chooses row or column cards and is passed to the layout calculator.
     */
    public final boolean horizontal;
    /**
     * Null until the first onMeasure; onLayout places nothing until it is set.
     */
    public GridLayoutCalculator gridInfo;
    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        var context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int availW = MeasureSpec.getSize(widthMeasureSpec);
        // Prefers the parent's current height over the spec, and falls back to the spec while the
        // parent has no height yet.
        int availH = getParent() instanceof View ? ((View) getParent()).getHeight() : 0;
        if (availH == 0) availH = MeasureSpec.getSize(heightMeasureSpec);
        // Pixel sizes become whole dp, truncated, before being passed to the calculator.
        int dpW = (int) (availW / density);
        int dpH = (int) (availH / density);
        float fs = context.getResources().getConfiguration().fontScale;
        gridInfo = new GridLayoutCalculator(dpW, dpH, getChildCount(), horizontal, fs);
        int gap = SettingsTransfer.dpToPx(context, 12);
        // Splits the width evenly after taking out the gaps between columns, at least 1 px.
        // Example: 1000 px wide, 3 columns, 12 dp gap at density 3 (36 px) gives (1000 - 72) / 3 =
        // 309 px per card.
        int cellW = Math.max(1, (availW - (gridInfo.columns - 1) * gap) / gridInfo.columns);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(SettingsTransfer.dpToPx(context, gridInfo.cellHeight), MeasureSpec.EXACTLY));
        }
        // The width takes all available space. The height is the calculator's total converted from
        // dp and limited by the spec.
        setMeasuredDimension(availW, resolveSize(SettingsTransfer.dpToPx(context, gridInfo.totalHeight), heightMeasureSpec));
    }
    @Override public final void onLayout(boolean changed, int l, int t, int r, int b) {
        if (gridInfo == null) return;
        int gap = SettingsTransfer.dpToPx(getContext(), 12);
        // Centres the grid vertically when there is spare height; a grid taller than the view
        // starts at the top.
        int startY = Math.max(0, ((b - t) - SettingsTransfer.dpToPx(getContext(), gridInfo.totalHeight)) / 2);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = i / gridInfo.columns;
            int col = i % gridInfo.columns;
            // Every child was measured EXACTLY to the same cell size, so each column and row step
            // is cell size plus gap.
            int x = col * (child.getMeasuredWidth() + gap);
            int y = startY + row * (child.getMeasuredHeight() + gap);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            // Cards on the left or right edge point focus at themselves, so left and right never
            // leave the grid.
            child.setNextFocusLeftId(col > 0 ? getChildAt(i - 1).getId() : child.getId());
            child.setNextFocusRightId(col + 1 < gridInfo.columns && i + 1 < getChildCount() ?
                    getChildAt(i + 1).getId() : child.getId());
            // Cards in the first row send up-focus to the close button.
            child.setNextFocusUpId(row > 0 ? getChildAt(i - gridInfo.columns).getId() : R.id.btn_close);
            // Down-focus from above a short last row clamps to the last card. Example: 5 cards, 3
            // columns, index 2 gives min(5, 4) = 4. Cards in the bottom row keep focus.
            child.setNextFocusDownId(row + 1 < gridInfo.rows ? getChildAt(
                    Math.min(i + gridInfo.columns, getChildCount() - 1)).getId() : child.getId());
        }
    }
}
