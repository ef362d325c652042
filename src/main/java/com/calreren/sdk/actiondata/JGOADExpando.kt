/*
 * Animates a box's intrinsic width or height toward either zero or the largest child extent on
 * that axis, driven by three attributes: axis, behavior and target box. Unknown or missing axis
 * and behavior strings fall back to vertical and toggle. A missing or destroyed box is logged and
 * nothing is animated. The target value is computed before the animation starts and handed to the
 * animator for a fixed 500 ms ease-out, together with a flag set only for the toggle behavior.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOAnimator
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.actiondata.asBox
import com.calreren.sdk.actiondata.asString
import kotlin.time.Duration.Companion.milliseconds

internal class JGOADExpando(val params: ActionParams) : Action {

    companion object {
        enum class ExpandoAxis {
            VERTICAL,
            HORIZONTAL;

            companion object {
                /**
                 * Matching is exact, so any value other than "horizontal", including null or
                 * "Horizontal", yields VERTICAL.
                 */
                fun fromString(value: String?): ExpandoAxis = when (value) {
                    "horizontal" -> HORIZONTAL
                    else -> VERTICAL
                }
            }
        }

        enum class ExpandoBehavior {
            TOGGLE,
            OPEN,
            CLOSE;

            companion object {
                /**
                 * Matching is exact; null or any other string, such as "Open", yields TOGGLE.
                 */
                fun fromString(value: String?): ExpandoBehavior = when (value) {
                    "open" -> OPEN
                    "close" -> CLOSE
                    else -> TOGGLE
                }
            }
        }
    }

    override suspend fun execute(context: SdkContext) {
        val axis = ExpandoAxis.fromString(params.resolveAttribute(0).asString())
        val behavior = ExpandoBehavior.fromString(params.resolveAttribute(1).asString())
        val box = params.resolveAttribute(2).asBox()

        if (box == null) {
            context.logger.error("ADExpando") { "Invalid box reference: ${params.resolveAttribute(2).asString()}" }
            return
        }

        if (box.destroyed) {
            context.logger.warning("ADExpando") { "Target box is destroyed: $box" }
            return
        }

        // Capture the target state BEFORE animating
        val targetExtent = when (behavior) {
            ExpandoBehavior.OPEN -> if (axis == ExpandoAxis.VERTICAL)
                box.maxChildExtentY.getValue().toFloat()
            else
                box.maxChildExtentX.getValue().toFloat()
            // TOGGLE also passes 0 here, with the toggle flag below marking the call as a toggle
            // for the animator.
            ExpandoBehavior.CLOSE, ExpandoBehavior.TOGGLE -> 0F
        }

        val attrib = when (axis) {
            ExpandoAxis.HORIZONTAL -> JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_WIDTH
            ExpandoAxis.VERTICAL -> JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_HEIGHT
        }
        context.animator.animateBox(
            box = box,
            key = attrib,
            duration = 500.milliseconds,
            easing = JGOAnimator.AnimateEasing.EASE_OUT,
            fromValue = null,
            toValue = targetExtent,
            toggle = behavior == ExpandoBehavior.TOGGLE
        )
    }

    /**
     * The box attribute is resolved again on each call rather than cached.
     */
    override fun toString(): String = "EXPANDO>${params.resolveAttribute(2).asBox()}"
}
