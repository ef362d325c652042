/*
 * Wraps content in a box that can be pinch-scaled, double-tap-scaled, dragged and flung, with
 * scale and translation kept in a ZoomableState. The layout modifier measures the child, stores
 * its size and draws it centered in a graphics layer that reads scale and translation from the
 * state. A LaunchedEffect turns that size and the current scale into pan bounds for updateBounds.
 * Pinch zoom goes to snapScaleTo, drags go to state.drag and the velocity tracker, and release
 * ends in fling, all driven by the private detectDrag.
 */
package com.calreren.sdk.android.ui.compose

import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.layout
import kotlinx.coroutines.launch

@Composable
fun Zoomable(
    state: ZoomableState,
    modifier: Modifier = Modifier,
    enable: Boolean = true,
    doubleTapScale: (() -> Float)? = null,
    content: @Composable BoxScope.() -> Unit
) {
    val scope = rememberCoroutineScope()
    BoxWithConstraints(modifier = modifier) {
        val childWidth = remember { mutableStateOf(0) }
        val childHeight = remember { mutableStateOf(0) }
        // Reruns whenever the measured child size or the scale changes. For example, a child 1000
        // wide at scale 2 in a 1080 container gives (2000 - 1080) / 2 = 460 of horizontal travel
        // each way. Content narrower than the container gives 0, so there is no pan on that axis.
        LaunchedEffect(childHeight.value, childWidth.value, state.getScale()) {
            val scaledWidth = childWidth.value * state.getScale()
            val maxX = (scaledWidth - constraints.maxWidth)
                .coerceAtLeast(0F)
                .div(2)

            val scaledHeight = childHeight.value * state.getScale()
            val maxY = (scaledHeight - constraints.maxHeight)
                .coerceAtLeast(0F)
                .div(2)

            // The vertical bound is passed first and the horizontal second.
            state.updateBounds(maxY, maxX)
        }

        // Only the zoom factor is used, and it multiplies the current scale: at 1.5 a pinch change
        // of 1.2 gives 1.8. Pan and rotation from this detector are ignored, because panning comes
        // from detectDrag.
        val stateTransform = rememberTransformableState { zoomChange, _, _ ->
            if (enable) {
                scope.launch {
                    state.snapScaleTo(state.getScale() * zoomChange)
                }
            }
        }
        // The tap detector is only installed when a target scale is supplied and zooming is
        // enabled.
        val doubleTapModifier = if (doubleTapScale != null && enable) {
            Modifier.pointerInput(Unit) {
                detectTapGestures(
                    onDoubleTap = {
                        scope.launch {
                            // The target is read from the callback at tap time, so it can depend
                            // on the current state.
                            state.animateScaleTo(doubleTapScale(), spring(), 0f)
                        }
                    },
                )
            }
        } else {
            Modifier
        }
        val gesture = Modifier
            .pointerInput(Unit) {
                detectDrag(
                    onDragStart = { },
                    onDrag = { change: PointerInputChange, dragAmount: Offset ->
                        if (state.getScale() > state.minScale && enable) {
                            // Consuming the change tells detectDrag the slop was taken, so it
                            // moves on to the drag phase. Zero moves are left unconsumed.
                            if (change.positionChange() != Offset.Zero) {
                                change.consume()
                            }
                            scope.launch {
                                // The drag is applied and its position recorded in the same
                                // coroutine, one per move event.
                                state.drag(dragAmount)
                                // Track the pointer so the release can fling with its velocity
                                state.velocityTracker.addPosition(change.uptimeMillis, change.position)
                            }
                        }
                    },
                    onDragEnd = {
                        if (state.getScale() > state.minScale && enable) {
                            scope.launch {
                                // The velocity comes from the positions recorded during onDrag.
                                val velocity = state.velocityTracker.calculateVelocity()
                                state.fling(Offset(velocity.x, velocity.y))
                            }
                        }
                    },
                    onDragCancel = {
                        if (enable) {
                            // Clears the samples so a cancelled drag does not feed the next fling.
                            state.velocityTracker.resetTracking()
                        }
                    }
                )
            }
            .then(doubleTapModifier)
            .transformable(state = stateTransform)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // These writes change the LaunchedEffect keys, which recomputes the pan bounds
                // after each measure.
                childHeight.value = placeable.height
                childWidth.value = placeable.width

                // The box always takes the full max size. A child larger than it gets a negative
                // offset: 1200 wide in 1080 gives x = -60.
                layout(
                    constraints.maxWidth,
                    constraints.maxHeight
                ) {
                    // Scale and translation are applied in the layer at draw time, so zoom and pan
                    // need no remeasure.
                    placeable.placeRelativeWithLayer(
                        x = (constraints.maxWidth - placeable.width) / 2,
                        y = (constraints.maxHeight - placeable.height) / 2,
                    ) {
                        scaleX = state.getScale()
                        scaleY = state.getScale()
                        translationX = state.translateX.value
                        translationY = state.translateY.value
                    }
                }
            }
        Box(modifier = gesture, content = content)
    }
}

/**
 * Runs one gesture after another. The drag phase only starts once onDrag has consumed a
 * slop-crossing change.
 */
private suspend fun PointerInputScope.detectDrag(
    onDragStart: (Offset) -> Unit,
    onDrag: (change: PointerInputChange, dragAmount: Offset) -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit
) {
    forEachGesture {
        awaitPointerEventScope {
            var overSlop: PointerInputChange?
            val down = awaitFirstDown(false)
            do {
                // An unconsumed slop change, such as one at minimum scale, sends the loop back to
                // wait again. The events stay free for other handlers.
                overSlop = awaitTouchSlopOrCancellation(down.id, onDrag)
            } while (!(overSlop == null || overSlop.isConsumed))
            if (overSlop == null) {
                // Null means the pointer was lifted or cancelled before crossing the slop, so no
                // callbacks run.
                return@awaitPointerEventScope
            }
            onDragStart.invoke(overSlop.position)
            val dragged = drag(overSlop.id) {
                onDrag(it, it.positionChange())
            }
            // drag reports false when the pointer was not released normally, which is treated as a
            // cancel.
            if (!dragged) {
                onDragCancel()
            } else {
                onDragEnd()
            }
        }
    }
}
