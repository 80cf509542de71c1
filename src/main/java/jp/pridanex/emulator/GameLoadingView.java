/*
 * Full-screen loading layout for GameLaunchActivity: a game icon on the left, a scrolling text
 * column with brand, title, status and detail labels on the right, and a horizontal progress bar
 * under the text. onMeasure sizes the three children from the view's own size, and onLayout places
 * them with the same margin and gap formulas, so both must change together. animator is a public
 * slot that is cancelled when the view leaves the window.
 */
package jp.pridanex.emulator;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public final class GameLoadingView extends ViewGroup {
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView detailView;
    public final ScrollView scrollView;
    public final ProgressBar progressBar;
    /**
     * Set from outside this class; cancelAnimator clears it, so a later animation has to be stored
     * again.
     */
    public ValueAnimator animator;

    public GameLoadingView(GameLaunchActivity activity) {
        super(activity);
        iconView = new ImageView(activity);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageResource(R.drawable.ic_game_title_frame);
        // Marked unimportant for accessibility, so screen readers skip the decorative icon.
        iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(iconView);
        LinearLayout content = SettingsTransfer.createColumn(activity);
        content.setGravity(Gravity.CENTER_VERTICAL);
        TextView brand = SettingsTransfer.createLabel(activity,
            activity.getString(R.string.brand_name), 17, 0xFF107C10, true);
        content.addView(brand, SettingsTransfer.createLayoutParams(activity, -2, 10));
        titleView = SettingsTransfer.createLabel(activity, activity.getString(R.string.preparing_game),
            30, 0xFFF2F5F3, false);
        content.addView(titleView, SettingsTransfer.createLayoutParams(activity, -2, 9));
        TextView status = SettingsTransfer.createLabel(activity, activity.getString(R.string.loading_status),
            14, 0xFFB8C0BC, false);
        content.addView(status, SettingsTransfer.createLayoutParams(activity, -2, 24));
        detailView = SettingsTransfer.createLabel(activity, "", 14, 0xFFB8C0BC, false);
        content.addView(detailView, SettingsTransfer.createLayoutParams(activity, -2, 24));
        scrollView = new ScrollView(activity);
        // Stretches content to the scroll height so that short text is centered vertically; longer
        // text scrolls.
        scrollView.setFillViewport(true);
        scrollView.addView(content, new FrameLayout.LayoutParams(-1, -1));
        addView(scrollView);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // Progress uses a scale of 0 to 1000.
        progressBar.setMax(1000);
        progressBar.setProgressTintList(ColorStateList.valueOf(0xFF107C10));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(0xFF426C4E));
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF107C10));
        addView(progressBar);
    }

    /**
     * Clamps to at least 1 so a tiny or zero size never produces a zero exact spec.
     */
    public static int exactMeasureSpec(int value) {
        return MeasureSpec.makeMeasureSpec(Math.max(1, value), MeasureSpec.EXACTLY);
    }

    public final void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops any running animation when the view is detached.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        // Example with a 2400 by 1080 view where 28, 42 and 7 dp convert to 84, 126 and 21 px:
        // margin is min(84, 54) = 54 and gap is min(126, 160) = 126.
        int margin = Math.min(SettingsTransfer.dpToPx(getContext(), 28f), Math.min(width, height) / 20);
        int gap = Math.min(SettingsTransfer.dpToPx(getContext(), 42f), width / 15);
        int contentHeight = height - margin * 2;
        int iconHeightLimit = Math.round(height * 0.88f);
        float iconWidthLimit = (width - margin * 2 - gap) * 0.38f;
        // The icon keeps a 1 to 1.44 width-to-height ratio, limited to 88% of the height and 38%
        // of the width left after margins and gap. In the example, the width limit 2166 × 0.38 =
        // 823.08 gives a height of 1185, capped at 950, so the icon is 660 by 950.
        int iconHeight = Math.max(1, Math.min(iconHeightLimit, Math.round(iconWidthLimit * 1.44f)));
        int iconWidth = Math.max(1, Math.round(iconHeight / 1.44f));
        iconView.measure(exactMeasureSpec(iconWidth), exactMeasureSpec(iconHeight));
        int textWidth = Math.max(1, width - margin * 2 - gap - iconWidth);
        int barHeight = Math.max(1, Math.min(SettingsTransfer.dpToPx(getContext(), 7f), height / 20));
        // One margin is kept between the text and the bar. In the example the bar is 21 high, and
        // the text column is 972 − 21 − 54 = 897 high and 2400 − 108 − 126 − 660 = 1506 wide.
        int textHeight = Math.max(1, contentHeight - barHeight - margin);
        scrollView.measure(exactMeasureSpec(textWidth), exactMeasureSpec(textHeight));
        progressBar.measure(exactMeasureSpec(textWidth), exactMeasureSpec(barHeight));
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getWidth();
        int height = getHeight();
        int margin = Math.min(SettingsTransfer.dpToPx(getContext(), 28f), Math.min(width, height) / 20);
        int gap = Math.min(SettingsTransfer.dpToPx(getContext(), 42f), width / 15);
        // The icon is centered vertically, and the text starts one gap to its right, at 840 in the
        // example.
        int iconTop = (height - iconView.getMeasuredHeight()) / 2;
        iconView.layout(margin, iconTop, margin + iconView.getMeasuredWidth(),
            iconTop + iconView.getMeasuredHeight());
        int textLeft = margin + iconView.getMeasuredWidth() + gap;
        scrollView.layout(textLeft, margin, width - margin, margin + scrollView.getMeasuredHeight());
        // The bar is pinned one margin above the bottom, so in the example it spans 1005 to 1026
        // while the text ends at 951.
        progressBar.layout(textLeft, height - margin - progressBar.getMeasuredHeight(),
            width - margin, height - margin);
    }
}
