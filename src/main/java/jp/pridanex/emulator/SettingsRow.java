/*
 * Builds a one-line settings row: a title that takes all free width and a right-aligned detail
 * text that stays hidden until a caller makes it visible. Both texts end in an ellipsis when too
 * long. onMeasure caps the detail's width before each measure pass, so a long detail cannot push
 * the title out of the row.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SettingsRow extends LinearLayout {

    public final TextView titleView;

    public final TextView detailView;

    public SettingsRow(final Context context) {
        super(context);
        setId(R.id.settings_action_row);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(SettingsTransfer.dpToPx(context, 48));
        setPadding(SettingsTransfer.dpToPx(context, 14), 0, SettingsTransfer.dpToPx(context, 14), 0);
        SettingsTransfer.applyRowBackground(this);

        titleView = SettingsTransfer.createLabel(context, "", 17, 0xFFF2F5F3, false);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 gives the title whatever width the detail leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        detailView = SettingsTransfer.createLabel(context, "", 13, 0xFFB8C0BC, false);
        detailView.setId(R.id.settings_action_detail);
        detailView.setSingleLine(true);
        detailView.setEllipsize(TextUtils.TruncateAt.END);
        detailView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        detailView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Display-only: the row itself takes focus and clicks.
        detailView.setFocusable(false);
        detailView.setClickable(false);
        detailView.setLongClickable(false);
        detailView.setVisibility(GONE);
        final LayoutParams detailParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        detailParams.leftMargin = SettingsTransfer.dpToPx(context, 12);
        addView(detailView, detailParams);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Content width excludes the horizontal padding and is clamped at 0 when the spec is
        // narrower than the padding.
        final int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight());
        // The detail text may take at most 40% of the row, minus its margin.
        final int maxDetailWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : Math.max(0, Math.round(width * 0.40f) - SettingsTransfer.dpToPx(getContext(), 12));
        // For example, a 400 px content width at density 2.0 gives round(160) minus 24, which is
        // 136 px; an unspecified width mode removes the cap. The value is written only when it
        // changes, which skips a repeated setMaxWidth call and the layout request that call makes.
        if (detailView.getMaxWidth() != maxDetailWidth) {
            detailView.setMaxWidth(maxDetailWidth);
        }
        // The cap is set before super.onMeasure so the detail is measured against it in this same
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
