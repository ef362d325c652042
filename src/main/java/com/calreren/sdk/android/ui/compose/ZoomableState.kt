/*
 * Holds the pan offsets and zoom factor of a zoomable view as Compose Animatables, so gesture code
 * can snap or animate them from coroutines. Scale changes go through methods that clamp to
 * minScale..maxScale, while translations move by drag deltas or decay after a fling. updateBounds
 * sets symmetric limits on both translations that later snaps and decays respect. Saver flattens
 * the five floats into a list for saved-state restore; bounds and the velocity tracker are not
 * kept.
 */
package com.calreren.sdk.android.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class ZoomableState(
    val minScale: Float = 1f,
    val maxScale: Float = Float.MAX_VALUE,
    translateX: Float = 0f,
    translateY: Float = 0f,
    scale: Float = minScale,
) {
    init {
        // Rejects equal or inverted limits with IllegalArgumentException, so the coerceIn calls
        // below always get a valid range.
        require(minScale < maxScale) { "minScale must be < maxScale" }
    }

    private val mutatorMutex = Mutex()
    val translateY = Animatable(translateY)
    val translateX = Animatable(translateX)
    /**
     * Kept private so outside code changes scale only through the clamping methods and reads it
     * with getScale.
     */
    private val scale = Animatable(scale)
    /** Follows the dragging pointer so that releasing it flings with its velocity. */
    val velocityTracker = androidx.compose.ui.input.pointer.util.VelocityTracker()

    override fun toString(): String {
        return "ZoomableState(minScale=$minScale, " +
            "maxScale=$maxScale, " +
            "translateY=${translateY.value}" +
            "translateX=${translateX.value}" +
            "scale=${getScale()}" +
            ")"
    }

    fun getScale(): Float = this.scale.value

    suspend fun animateScaleTo(
        scale: Float,
        animationSpec: AnimationSpec<Float>,
        initialVelocity: Float,
    ): AnimationResult<Float, AnimationVector1D> = coroutineScope {
        // A target of 6f with limits 1..4 animates to 4f; the call suspends until the animation
        // ends or is interrupted, and the result says which.
        this@ZoomableState.scale.animateTo(
            scale.coerceIn(minScale, maxScale),
            animationSpec,
            initialVelocity
        )
    }

    suspend fun snapScaleTo(scale: Float) = coroutineScope {
        this@ZoomableState.scale.snapTo(scale.coerceIn(minScale, maxScale))
    }

    /**
     * coroutineScope returns only after both child snaps finish, so the returned Job is the
     * already completed x update. With a bound of 100, x at 90 dragged by 30 is clamped to 100.
     */
    suspend fun drag(dragDistance: Offset): Job = coroutineScope {
        launch {
            translateY.snapTo(translateY.value + dragDistance.y)
        }
        launch {
            translateX.snapTo(translateX.value + dragDistance.x)
        }
    }

    /**
     * Halves the velocity, so a fling of 800 px/s on x starts decaying at 400. Each decay stops
     * once its speed drops under 0.1, and this call suspends until both end.
     */
    suspend fun fling(velocity: Offset): Job = coroutineScope {
        launch {
            translateY.animateDecay(
                velocity.y / 2f,
                exponentialDecay(frictionMultiplier = 1f, absVelocityThreshold = .1f)
            )
        }
        launch {
            translateX.animateDecay(
                velocity.x / 2f,
                exponentialDecay(frictionMultiplier = 1f, absVelocityThreshold = .1f)
            )
        }
    }

    /**
     * Limits each axis to plus or minus its argument, so maxX of 100 keeps translateX within
     * -100..100.
     */
    suspend fun updateBounds(maxY: Float, maxX: Float) = coroutineScope {
        translateY.updateBounds(-maxY, maxY)
        translateX.updateBounds(-maxX, maxX)
    }

    companion object {
        /**
         * Saves in the order translateX, translateY, scale, minScale, maxScale, and restore reads
         * indices in that same order.
         */
        val Saver = listSaver<ZoomableState, Float>(
            save = {
                listOf(
                    it.translateX.value,
                    it.translateY.value,
                    it.getScale(),
                    it.minScale,
                    it.maxScale
                )
            },
            restore = {
                ZoomableState(
                    minScale = it[3],
                    maxScale = it[4],
                    translateX = it[0],
                    translateY = it[1],
                    scale = it[2]
                )
            }
        )
    }
}

/**
 * Remembers a zoom state that survives recomposition and saved-state restore, zooming from 1x to
 * 4x.
 */
@androidx.compose.runtime.Composable
fun rememberZoomableState(): ZoomableState =
    androidx.compose.runtime.saveable.rememberSaveable(saver = ZoomableState.Saver) {
        // Limits zoom to 1x..4x and starts at 1x with no offset.
        ZoomableState(minScale = 1.0f, maxScale = 4.0f)
    }
