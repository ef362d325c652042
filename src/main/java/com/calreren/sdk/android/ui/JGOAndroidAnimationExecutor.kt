/*
 * Runs a float tween from startValue to endValue with an Android ValueAnimator and suspends the
 * caller until it ends. The easing enum picks one interpolator, an update listener passes frame
 * values on to frameCallback, and an end listener resumes the coroutine, so a caller that awaits
 * animate() continues only after the animation has finished.
 */
package com.calreren.sdk.android.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.calreren.sdk.android.AndroidThreads as AndroidDispatcherProvider
import com.calreren.sdk.box.AnimationExecutor
import com.calreren.sdk.box.JGOAnimator
import com.calreren.sdk.util.DispatcherProvider
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class JGOAndroidAnimationExecutor(threads: AndroidDispatcherProvider): AnimationExecutor {
    private val threads: DispatcherProvider = threads

    override suspend fun animate(
        startValue: Float,
        endValue: Float,
        durationMs: Long,
        easing: JGOAnimator.AnimateEasing,
        frameCallback: (Float) -> Unit
    ) {
        // ValueAnimator needs a Looper thread, so setup, start and the listener callbacks all run
        // on the main dispatcher.
        withContext(threads.mainDispatcher) {
            val animator = ValueAnimator.ofFloat(startValue, endValue)
            animator.duration = durationMs
            animator.interpolator = when (easing) {
                JGOAnimator.AnimateEasing.LINEAR -> LinearInterpolator()
                JGOAnimator.AnimateEasing.EASE_IN  -> androidx.interpolator.view.animation.FastOutLinearInInterpolator()
                JGOAnimator.AnimateEasing.EASE_OUT  -> androidx.interpolator.view.animation.LinearOutSlowInInterpolator()
                JGOAnimator.AnimateEasing.EASE_IN_OUT ->  androidx.interpolator.view.animation.FastOutSlowInInterpolator()
            }
            animator.addUpdateListener(FloatAnimationListener(frameCallback))
            // The end listener is attached before start(), so even a zero-length animation that
            // ends at once still resumes the coroutine.
            suspendCoroutine<Unit> { continuation ->
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        continuation.resume(Unit)
                    }
                })
                animator.start()
            }
        }
    }
}
