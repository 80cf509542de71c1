/*
 * Moves the launch countdown's progress bar with its animator: each frame sets the bar to the
 * animated value (thousandths of the countdown).
 */
package jp.pridanex.emulator;

import android.animation.ValueAnimator;

public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final GameLoadingView view;

    public ProgressUpdateListener(GameLoadingView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.progressBar.setProgress((Integer) animation.getAnimatedValue());
    }
}
