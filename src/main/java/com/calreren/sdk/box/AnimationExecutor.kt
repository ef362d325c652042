package com.calreren.sdk.box

/**
 * Runs a float animation on the platform: frameCallback gets each value from startValue to
 * endValue over durationMs, and animate returns when the animation ends.
 */
interface AnimationExecutor {
    suspend fun animate(
        startValue: Float,
        endValue: Float,
        durationMs: Long,
        easing: JGOAnimator.AnimateEasing,
        frameCallback: (Float) -> Unit
    )
}
