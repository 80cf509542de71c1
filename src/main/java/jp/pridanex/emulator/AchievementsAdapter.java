/*
 * Backs a list of achievements, building each row once and rebinding it when the row is reused.
 * Each row has a 48 dp icon at child 0 and a text group at child 1 holding the title and subtitle.
 * Binding fills the texts, shows any cached icon from the activity's imageCache, and wires the
 * row's click to a DispatchRunnable2 carrying its position. When an icon has bytes but no cached
 * bitmap, one DispatchRunnable4 per key is queued on the activity's worker, guarded by the
 * activity's pendingIds and shownIds sets.
 */
package jp.pridanex.emulator;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class AchievementsAdapter extends BaseAdapter {
    public final OfflineAchievementsActivity activity;
    public final ArrayList<AchievementItem> achievements;

    public AchievementsAdapter(OfflineAchievementsActivity activity, ArrayList<AchievementItem> achievements) {
        this.activity = activity;
        this.achievements = achievements;
    }

    @Override
    public int getCount() {
        return this.achievements.size();
    }

    @Override
    public Object getItem(int position) {
        return this.achievements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any LinearLayout passed back is reused. An empty one, whether new or reused, gets its
        // children built below.
        LinearLayout contentRow =
                (convertView instanceof LinearLayout)
                        ? (LinearLayout) convertView
                        : SettingsTransfer.createRow(this.activity);
        if (contentRow.getChildCount() == 0) {
            contentRow.setGravity(16);
            int paddingLeft = SettingsTransfer.dpToPx(contentRow.getContext(), 12.0f);
            int paddingTop = SettingsTransfer.dpToPx(contentRow.getContext(), 8.0f);
            int paddingRight = SettingsTransfer.dpToPx(contentRow.getContext(), 12.0f);
            int paddingBottom = SettingsTransfer.dpToPx(contentRow.getContext(), 8.0f);
            contentRow.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            SettingsTransfer.setRowBackground(contentRow, -14396878);

            ImageView iconView = new ImageView(contentRow.getContext());
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int iconWidth = SettingsTransfer.dpToPx(contentRow.getContext(), 48.0f);
            int iconHeight = SettingsTransfer.dpToPx(contentRow.getContext(), 48.0f);
            LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            contentRow.addView(iconView, icon_params);

            ViewGroup achievementTextLayout = SettingsTransfer.createColumn(contentRow.getContext());
            TextView titleView =
                    SettingsTransfer.createLabel(
                            contentRow.getContext(), "", 17, -854541, false);
            achievementTextLayout.addView(titleView);
            TextView subtitleView =
                    SettingsTransfer.createLabel(
                            contentRow.getContext(), "", 13, -4669252, false);
            achievementTextLayout.addView(subtitleView);

            // Width 0 with weight 1 lets the text group take the width left after the icon. The
            // height wraps its content.
            LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(0, -2, 1.0f);
            text_params.setMarginStart(SettingsTransfer.dpToPx(contentRow.getContext(), 12.0f));
            contentRow.addView(achievementTextLayout, text_params);
        }
        AchievementItem achievement = (AchievementItem)
                this.achievements.get(position);
        // The child indices set up above must hold here: 0 is the icon, and 1 is the text group
        // with the title then the subtitle.
        LinearLayout textLayout = (LinearLayout) contentRow.getChildAt(1);
        ((TextView) textLayout.getChildAt(0)).setText(achievement.title);
        ((TextView) textLayout.getChildAt(1)).setText(achievement.subtitle);
        ImageView icon = (ImageView) contentRow.getChildAt(0);
        String key = achievement.key;
        icon.setTag(key);
        // A key not yet in the cache yields null, which clears any bitmap left over from the row's
        // earlier item.
        icon.setImageBitmap(
                (Bitmap) this.activity.imageCache.get(key));
        // With no icon bytes the icon is GONE, so the text takes its space. Otherwise the icon
        // stays visible even while it is still empty.
        icon.setVisibility(achievement.iconBytes == null ? 8 : 0);
        AccessibilityUtil.bindAction(contentRow, key, new DispatchRunnable2(position, 5, this));
        contentRow.setTag(R.id.achievement_item_key, key);
        byte[] iconBytes = achievement.iconBytes;
        // shownIds.add is checked last and runs only when the other tests pass. It returns false
        // for a key already added, so a row rebound with the same key, for example while scrolling
        // back, never queues a second load.
        if (iconBytes != null
                && this.activity.imageCache.get(key)
                        == null
                && !this.activity.pendingIds.contains(key)
                && this.activity.shownIds.add(key)) {
            this.activity.worker.execute(new DispatchRunnable4(this, achievement, icon, 22));
        }
        return contentRow;
    }
}
