/*
 * Draws the compatibility report list from CompatibilityActivity.reportRows: each row shows its
 * title over its subtitle, with the count at the end.
 */
package jp.pridanex.emulator;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ReportAdapter extends BaseAdapter {
    public final CompatibilityActivity activity;

    public ReportAdapter(CompatibilityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return activity.reportRows.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.reportRows.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is simply the row's position, so it follows the list order rather than the row's
        // content.
        return position;
    }

    @Override
    public final boolean isEnabled(int position) {
        // While the activity is busy, every row reports itself disabled and cannot be clicked;
        // rows are enabled again once busy clears.
        return !activity.busy;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call builds a new row from the current entry in
        // reportRows.
        ListRow row = activity.reportRows.get(position);
        LinearLayout line = new LinearLayout(activity);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        // With 12 dp, the row gets 12 dp of padding at the sides and 6 dp above and below.
        int pad = SettingsTransfer.dpToPx(activity, 12);
        line.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout texts = SettingsTransfer.createColumn(activity);
        texts.addView(SettingsTransfer.createLabel(activity, row.title, 16, 0xfff2f5f3, false));
        // An empty subtitle adds no second label, so the row shows only its title.
        if (!row.subtitle.isEmpty()) {
            texts.addView(SettingsTransfer.createLabel(activity, row.subtitle, 13, 0xffb8c0bc, false));
        }
        // Zero width with weight 1 lets the text column take all the space the count label leaves,
        // which pushes the count to the row's end.
        line.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        if (!row.count.isEmpty()) {
            line.addView(SettingsTransfer.createLabel(activity, row.count, 16, 0xffb8c0bc, true));
        }
        return line;
    }
}
