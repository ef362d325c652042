/*
 * Turns seven positional parameters into one call on the context's animator: box, attribute name,
 * start value, target value, duration in milliseconds, easing name and loop flag. It returns early
 * without animating when there is no box, when the attribute parses to NONE, or when the start
 * value is NaN.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asBoolean
import com.calreren.sdk.actiondata.asBox
import com.calreren.sdk.actiondata.asFloat
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.box.JGOAnimator
import com.calreren.sdk.box.params.JGONodeAttributeKey
import kotlin.time.Duration.Companion.milliseconds

class JGOADAnimate(val params: ActionParams) : ActionData {
    override suspend fun execute(context: SdkContext) {
        val box = params[0].asBox() ?: return
        val attributeName = params[1].asString()
        val attribute = JGONodeAttributeKey.parseAttributeKey(attributeName)
        if (attribute == JGONodeAttributeKey.NONE) {
            context.logger.w("ADAnimate", null) {
                "Unknown attribute: $attribute"
            }
            return
        }

        // A missing start value becomes 0, but the target value has no default and is passed on
        // possibly null.
        val initialValue = params[2].asFloat() ?: 0f
        val targetValue = params[3].asFloat()
        // A raw value of 250 becomes 250 ms, and a missing one gives a zero duration.
        val duration = (params[4].asFloat() ?: 0f).toDouble().milliseconds
        // Only three names are matched. Any other string or null, for example "easeInOutQuad",
        // selects EASE_IN_OUT.
        val easing = when (params[5].asString()) {
            "linear" -> JGOAnimator.AnimateEasing.LINEAR
            "easeInQuad" -> JGOAnimator.AnimateEasing.EASE_IN
            "easeOutQuad" -> JGOAnimator.AnimateEasing.EASE_OUT
            else -> JGOAnimator.AnimateEasing.EASE_IN_OUT
        }
        val loop = params[6].asBoolean() ?: false

        // Only a NaN start value stops here; a NaN target value still reaches the animator.
        if (initialValue.isNaN()) {
            return
        }
        context.animator.animateBox(
            box = box,
            key = attribute,
            duration = duration,
            easing = easing,
            fromValue = initialValue,
            toValue = targetValue,
            toggle = loop
        )
    }

    override fun toString(): String = "ANIMATE>${params[0].asBox()}"

    companion object
}
