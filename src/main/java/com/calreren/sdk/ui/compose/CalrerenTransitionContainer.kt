/*
 * Swaps content under AnimatedContent with a transition picked by a JGOTransition value: slides,
 * fades or 3D flips. For slides and fades, the ContentTransform alone moves the content. For
 * flips, the transform only keeps both contents composed for 400 ms, while each child derives a
 * rotation angle from its own enter/exit state and applies it through graphicsLayer. The two
 * keyframe helpers supply that angle timeline, so their 400 ms length has to stay equal to the
 * flip fade duration.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.KeyframesSpec
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.with
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import com.calreren.sdk.box.params.JGOTransition

/**
 * Angle timeline for incoming flip content: it holds at -90 degrees (edge-on) for the first 200
 * ms, while the outgoing content turns away, then turns flat over the last 200 ms.
 */
private fun flipEnter(): KeyframesSpec<Float> = keyframes {
    durationMillis = 400
    -90f at 0
    -90f at 200
    0f at 400
}

/**
 * Mirror of flipEnter for outgoing content: it turns from flat to 90 degrees in the first 200 ms
 * and then holds edge-on, so the two halves of the flip never overlap.
 */
private fun flipExit(): KeyframesSpec<Float> = keyframes {
    durationMillis = 400
    0f at 0
    90f at 200
    90f at 400
}

/**
 * Shows content for targetState and animates each change of it. A null or unlisted transition
 * falls to the else branch's 32 ms fade.
 */
@ExperimentalAnimationApi
@Composable
fun <S> CalrerenTransitionContainer(
    targetState: S,
    transition: JGOTransition?,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.(targetState: S) -> Unit
) {
    // AnimatedContent keeps the old and new children composed together until the longer of their
    // enter and exit specs ends, then drops the old child.
    AnimatedContent(
        targetState = targetState,
        modifier = modifier,
        transitionSpec = {
            when (transition) {
                // The offset lambdas receive the full width, so new content starts one width to
                // the right while old content leaves one width to the left.
                JGOTransition.SLIDE_LEFT -> slideInHorizontally(
                    animationSpec = tween(durationMillis = 250),
                    initialOffsetX = { it }
                ) with slideOutHorizontally(
                    animationSpec = tween(durationMillis = 250),
                    targetOffsetX = { -it }
                )
                // Signs are the reverse of SLIDE_LEFT: new content comes from the left and old
                // content leaves to the right.
                JGOTransition.SLIDE_RIGHT -> slideInHorizontally(
                    animationSpec = tween(durationMillis = 250),
                    initialOffsetX = { -it }
                ) with slideOutHorizontally(
                    animationSpec = tween(durationMillis = 250),
                    targetOffsetX = { it }
                )
                // Negative full height puts new content above the container; old content moves
                // down out of it.
                JGOTransition.SLIDE_DOWN -> slideInVertically(
                    animationSpec = tween(durationMillis = 250),
                    initialOffsetY = { -it }
                ) with slideOutVertically(
                    animationSpec = tween(durationMillis = 250),
                    targetOffsetY = { it }
                )
                // New content rises from one height below while old content moves up and out.
                JGOTransition.SLIDE_UP -> slideInVertically(
                    animationSpec = tween(durationMillis = 250),
                    initialOffsetY = { it }
                ) with slideOutVertically(
                    animationSpec = tween(durationMillis = 250),
                    targetOffsetY = { -it }
                )
                JGOTransition.FLIP_UP,
                JGOTransition.FLIP_DOWN,
                JGOTransition.FLIP_RIGHT,
                JGOTransition.FLIP_LEFT -> {
                    // Fully opaque fades only keep both contents on screen while the rotation runs
                    ContentTransform(
                        targetContentEnter = fadeIn(animationSpec = tween(durationMillis = 400), initialAlpha = 1f),
                        initialContentExit = fadeOut(animationSpec = tween(durationMillis = 400), targetAlpha = 1f)
                    ) using SizeTransform(clip = false)
                }
                // New content fades in over 160 ms on top of the old, which stays fully visible
                // and then snaps out at 160 ms, so no blank frame shows between them.
                JGOTransition.FADE -> {
                    ContentTransform(
                        targetContentEnter = fadeIn(
                            animationSpec = tween(
                                durationMillis = 160,
                                delayMillis = 0
                            )
                        ),
                        initialContentExit = fadeOut(
                            animationSpec = snap(delayMillis = 160)
                        )
                    )
                }
                else -> {
                    // Same layering as FADE, shortened to 32 ms, which is about two frames at 60
                    // Hz.
                    ContentTransform(
                        targetContentEnter = fadeIn(
                            animationSpec = tween(
                                durationMillis = 32,
                                delayMillis = 0
                            )
                        ),
                        initialContentExit = fadeOut(
                            animationSpec = snap(delayMillis = 32)
                        )
                    )
                }
            }
        }
    ) { targetS ->
        val t = this.transition.animateFloat(
            label = "rotation",
            transitionSpec = {
                when {
                    // These keyframes last as long as the 400 ms fade specs, so the rotation ends at
                    // 400 ms, when AnimatedContent removes the old content.
                    EnterExitState.PreEnter isTransitioningTo EnterExitState.Visible -> flipEnter()
                    // Any other state pair snaps straight to its target value.
                    EnterExitState.Visible isTransitioningTo EnterExitState.PostExit -> flipExit()
                    else -> snap()
                }
            },
            targetValueByState = {
                when (it) {
                    // These end values match the keyframe endpoints, so a snapped change lands
                    // where a keyframed one would.
                    EnterExitState.PreEnter -> -90f
                    EnterExitState.Visible -> 0f
                    EnterExitState.PostExit -> 90f
                }
            }
        )
        val density = LocalDensity.current.density
        // Camera distance grows with screen density; for example, density 2.0 gives 32.
        val c = density * 16

        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // FLIP_LEFT negates the angle, so the old content turns toward -90 and the new
                    // content turns from 90 to 0, which reverses FLIP_RIGHT.
                    rotationY = when (transition) {
                        JGOTransition.FLIP_LEFT -> -t.value
                        JGOTransition.FLIP_RIGHT -> t.value
                        else -> 0f
                    }
                    // For FLIP_DOWN, the sign swap reverses the vertical turn in the same way.
                    rotationX = when (transition) {
                        JGOTransition.FLIP_UP -> t.value
                        JGOTransition.FLIP_DOWN -> -t.value
                        else -> 0f
                    }
                    // Once the angle reaches 90, only outgoing content can be in that state, and
                    // it is hidden so its mirrored back face never draws. Incoming content sits at
                    // -90, which stays below 90 and remains visible, although it is edge-on.
                    alpha = when (transition) {
                        JGOTransition.FLIP_LEFT,
                        JGOTransition.FLIP_RIGHT,
                        JGOTransition.FLIP_UP,
                        JGOTransition.FLIP_DOWN -> if (t.value < 90f) 1f else 0f
                        else -> 1f
                    }
                    // A larger distance softens the perspective, so a rotating layer distorts less
                    // near its edge-on angle.
                    cameraDistance = c
                },
            contentAlignment = Alignment.TopStart
        ) {
            // targetS is the state this child was created for, so outgoing content keeps rendering
            // its old state while it animates away.
            content(targetS)
        }
    }
}
