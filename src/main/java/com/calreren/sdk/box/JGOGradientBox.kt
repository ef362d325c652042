/*
 * Adds a gradient direction attribute to GradientBox and makes it reachable by its key. The Angle
 * values are the directions a view can resolve the keyword to.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOGradientBoxModel
import com.calreren.sdk.ui.ModelContainer

/**
 * Linear gradient box. Its direction is a keyword ("down", "up", "ltrdesc", "ltrasc", "rtldesc",
 * "rtlasc", "left"/"start", "right"/"end") that the view turns into an [Angle].
 */
class JGOGradientBox(params: JGOBox.Parameters<JGOGradientBoxModel>) : GradientBox(params), ModelContainer {
    /**
     * Eight directions: vertical, the four diagonals and horizontal.
     */
    enum class Angle {
        GRADIENT_ANGLE_DOWN,
        GRADIENT_ANGLE_UP,
        GRADIENT_ANGLE_TOPLEFT_BOTTOMRIGHT,
        GRADIENT_ANGLE_BOTTOMLEFT_TOPRIGHT,
        GRADIENT_ANGLE_TOPRIGHT_BOTTOMLEFT,
        GRADIENT_ANGLE_BOTTOMRIGHT_TOP_LEFT,
        GRADIENT_ANGLE_LEFT,
        GRADIENT_ANGLE_RIGHT,
    }

    /**
     * Read from the spec's direction as text. It defaults to null when absent.
     */
    val direction: JGONodeAttribute<String?, JGOBox> = bindAttribute(
        params.spec.direction,
        JGONodeAttributeKey.GRADIENTBOX_ANGLE,
        JGONodeAttributeValueType.StringType,
        null
    )

    /**
     * Key lookups for GRADIENTBOX_ANGLE resolve here. Every other key falls through to
     * GradientBox.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        JGONodeAttributeKey.GRADIENTBOX_ANGLE -> direction
        else -> super.findAttribute(attrKey)
    }
}
