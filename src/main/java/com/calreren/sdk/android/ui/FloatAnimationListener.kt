/*
 * Forwards each animated value of a ValueAnimator to a Float callback; the cast throws if the
 * animator produces non-Float values.
 */
package com.calreren.sdk.android.ui

import android.animation.ValueAnimator

internal class FloatAnimationListener(
    private val callback: (Float) -> Unit
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        (animation.animatedValue as Float).let(callback)
    }
}
