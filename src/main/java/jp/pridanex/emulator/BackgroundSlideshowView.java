/*
 * Full-size background behind the launcher and dialog pages: six background images that follow
 * one another. The primary image shows the current one; every 11 seconds PeriodicTask kind 2 fades
 * the next one in on the secondary image (to 78% opacity over 3.2 s) and DispatchRunnable3 kind 19
 * then moves it to the primary image. The cycle runs only while the view is attached and visible.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class BackgroundSlideshowView extends FrameLayout {
    public static final int[] backgroundImages = {
            R.drawable.slideshow_1, R.drawable.slideshow_2, R.drawable.slideshow_3,
            R.drawable.slideshow_4, R.drawable.slideshow_5, R.drawable.slideshow_6};
    public final ImageView primaryImage;
    public final ImageView secondaryImage;
    public final PeriodicTask cycleTask = new PeriodicTask(2, this);
    public int imageIndex;

    public BackgroundSlideshowView(Context context) {
        super(context);
        primaryImage = new ImageView(context);
        secondaryImage = new ImageView(context);
        for (ImageView image : new ImageView[]{primaryImage, secondaryImage}) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new FrameLayout.LayoutParams(-1, -1));
        }
        primaryImage.setAlpha(0.78f);
        primaryImage.setImageResource(backgroundImages[0]);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(cycleTask);
        postDelayed(cycleTask, 11000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycleTask);
        secondaryImage.animate().cancel();
        super.onDetachedFromWindow();
    }
}
