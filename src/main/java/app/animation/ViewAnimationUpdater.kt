/*
 * Pushes each animated float from a ValueAnimator into the view's flowProgress and requests a
 * redraw.
 */
package app.animation

import android.animation.ValueAnimator

class ViewAnimationUpdater(private val view: BladeView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.flowProgress = animation.getAnimatedValue() as Float
        view.invalidate()
    }
}
