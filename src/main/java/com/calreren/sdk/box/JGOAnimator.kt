/*
 * Animates numeric box attributes by moving work onto a foreground coroutine that holds the scene
 * mutex while it works out start and end values. It then either applies the end value in one step
 * or hands the range to the animation executor, which calls back with each interpolated value.
 * Generic boxes go through animateBox, which gets its range from the child layout and passes
 * values to onAttributeChanged. Annulus boxes go through animateAnnulus, which reads and writes
 * four of the box's own properties.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.ui.tasks.JGOExecutor
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Holds the executor that runs interpolated animations.
 */
class JGOAnimator(val animationExecutor: AnimationExecutor) {
    enum class AnimateEasing {
        LINEAR, EASE_IN, EASE_OUT, EASE_IN_OUT
    }

    fun animateBox(
        box: JGOBox,
        key: JGONodeAttributeKey,
        duration: Duration,
        easing: AnimateEasing,
        fromValue: Float?,
        toValue: Float?,
        toggle: Boolean
    ) {
        // The destroyed flag is checked only here, before the coroutine is launched.
        if (box.destroyed) {
            box.params.scene.services.logger.log("JGOAnimator", null) { "Ignoring animation; box is destroyed" }
            return
        }
        box.params.scene.services.executor.launchInScope(JGOExecutor.Scope.FOREGROUND, EmptyCoroutineContext) {
            box.params.scene.services.sceneMutex.withLock {
                // The child layout works out the start and end from the optional from and to
                // values and the toggle flag, and endInclusive is treated as the target.
                val change = box.childLayout.animationRange(key, fromValue, toValue, toggle)
                // If the duration is under 50 ms, or the endpoints match after Float conversion,
                // the end value is applied at once; for example a 30 ms request jumps straight to
                // endInclusive.
                if (duration < 50.milliseconds || change.start.toFloat() == change.endInclusive.toFloat()) {
                    box.onAttributeChanged(key, change.endInclusive)
                } else {
                    animationExecutor.animate(
                        change.start.toFloat(),
                        change.endInclusive.toFloat(),
                        duration.inWholeMilliseconds,
                        easing
                    ) { current ->
                        box.onAttributeChanged(key, current.toDouble())
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Routes a value to the annulus property that matches the key, and ignores any other key.
         */
        private fun setAnnulusAttribute(
            animator: JGOAnimator,
            box: AnnulusBox,
            key: JGONodeAttributeKey,
            value: Double
        ) {
            when (key) {
                JGONodeAttributeKey.ANNULUSBOX_ARC -> box.arc.set(value)
                JGONodeAttributeKey.ANNULUSBOX_START_ANGLE -> box.startAngle.set(value)
                JGONodeAttributeKey.ANNULUSBOX_RADIUS -> box.radius.set(value)
                JGONodeAttributeKey.ANNULUSBOX_THICKNESS -> box.thickness.set(value)
                else -> Unit
            }
        }
    }

    fun animateAnnulus(box: AnnulusBox, obsKey: JGONodeAttributeKey, endValue: Double) {
        if (box.destroyed) {
            return
        }

        // Unlike animateBox, a key outside the four annulus properties ends the call before any
        // coroutine is launched.
        when (obsKey) {
            JGONodeAttributeKey.ANNULUSBOX_ARC,
            JGONodeAttributeKey.ANNULUSBOX_START_ANGLE,
            JGONodeAttributeKey.ANNULUSBOX_RADIUS,
            JGONodeAttributeKey.ANNULUSBOX_THICKNESS -> Unit // go through
            else -> {
                // only annulus keys are animated
                return
            }
        }

        box.params.scene.services.executor.launchInScope(JGOExecutor.Scope.FOREGROUND, EmptyCoroutineContext) {
            box.params.scene.services.sceneMutex.withLock {
                // The start is read under the lock, so it reflects the property at the moment the
                // coroutine runs rather than when the call was made.
                val startValue = when(obsKey) {
                    JGONodeAttributeKey.ANNULUSBOX_ARC -> box.arc.get()
                    JGONodeAttributeKey.ANNULUSBOX_START_ANGLE -> box.startAngle.get()
                    JGONodeAttributeKey.ANNULUSBOX_RADIUS -> box.radius.get()
                    JGONodeAttributeKey.ANNULUSBOX_THICKNESS -> box.thickness.get()
                    else -> 0.0
                }.toDouble()

                var correctEndValue = endValue
                // For start angle and arc, a NaN or infinite target clears the property to null
                // and uses the value it then reports as the end; for radius and thickness the
                // non-finite target is kept.
                if (!correctEndValue.isFinite()) {
                    when (obsKey) {
                        JGONodeAttributeKey.ANNULUSBOX_START_ANGLE -> {
                            box.startAngle.set(null)
                            correctEndValue = box.startAngle.get().toDouble()
                        }
                        JGONodeAttributeKey.ANNULUSBOX_ARC -> {
                            box.arc.set(null)
                            correctEndValue = box.arc.get().toDouble()
                        }
                        else -> Unit
                    }
                }

                // The duration is not passed in; it comes from the box's animateChanges property,
                // read as milliseconds.
                val duration = box.animateChanges.get().toDouble().milliseconds

                // Here exactly 50 ms also jumps straight to the end, whereas animateBox animates
                // at 50 ms.
                if (duration <= 50.milliseconds || startValue == correctEndValue) {
                    setAnnulusAttribute(this@JGOAnimator, box, obsKey, correctEndValue)
                } else {
                    // Annulus animations always use EASE_IN_OUT, whatever easing the caller might
                    // want.
                    animationExecutor.animate(
                        startValue.toFloat(),
                        correctEndValue.toFloat(),
                        duration.inWholeMilliseconds,
                        AnimateEasing.EASE_IN_OUT) { current ->
                        setAnnulusAttribute(this@JGOAnimator, box, obsKey, current.toDouble())
                    }
                }
            }
        }
    }
}
