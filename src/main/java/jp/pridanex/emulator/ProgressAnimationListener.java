/*
 * Copies each animation frame's value to the host's progress bar; the animator must produce
 * Integer values or the cast fails.
 */
package jp.pridanex.emulator;

import android.animation.ValueAnimator;

public final class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public ProgressAnimationListener(GameLoadingView view) {
        this.host = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        this.host.progressBar.setProgress((int) animator.getAnimatedValue());
    }

    public final GameLoadingView host;
}
