/*
 * Binds start and end colors and opacities for a gradient box and maps their keys in
 * findAttribute, passing any other key to the base class. contrastColor evaluates both colors in
 * the given expression context, swaps in defaults for values that cannot be parsed, and picks
 * black or transparent from their mean luminance.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOBaseGradientBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors

/**
 * Box drawn as a gradient between a start and an end color. The content theme it offers follows the average
 * luminance of the two gradient colors.
 */
abstract class GradientBox(b: JGOBox.Parameters<out JGOBaseGradientBoxModel>) : JGOBox(b) {
    val startColor: JGONodeAttribute<String?, JGOBox> = bindAttribute(
        b.spec.startColor,
        JGONodeAttributeKey.GRADIENTBOX_START_COLOR,
        JGONodeAttributeValueType.StringType,
        "#ffffff"
    )
    val startOpacity: JGONodeAttribute<Double, JGOBox> = JGOBox.bindDefaultAttribute(
        this,
        b.spec.startOpacity,
        JGONodeAttributeKey.GRADIENTBOX_START_OPACITY,
        opacityType,
    )
    val endColor: JGONodeAttribute<String?, JGOBox> = bindAttribute(
        b.spec.endColor,
        JGONodeAttributeKey.GRADIENTBOX_END_COLOR,
        JGONodeAttributeValueType.StringType,
        "#000000"
    )
    /**
     * Start opacity takes its default from opacityType itself, while end opacity passes
     * opacityType.defaultValue() explicitly; both are limited to the range 0 to 1.
     */
    val endOpacity: JGONodeAttribute<Double, JGOBox> = bindAttribute(
        b.spec.endOpacity,
        JGONodeAttributeKey.GRADIENTBOX_END_OPACITY,
        opacityType,
        opacityType.defaultValue()
    )

    /**
     * Reports unset for every gradient box, whatever its attributes hold.
     */
    override fun isUnset(): Boolean = true

    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when(attrKey) {
        JGONodeAttributeKey.GRADIENTBOX_START_COLOR -> startColor
        JGONodeAttributeKey.GRADIENTBOX_START_OPACITY -> startOpacity
        JGONodeAttributeKey.GRADIENTBOX_END_COLOR -> endColor
        JGONodeAttributeKey.GRADIENTBOX_END_OPACITY -> endOpacity
        else -> super.findAttribute(attrKey)
    }

    override fun contrastColor(context: JGOExpressionContext): Color2 {
        // A start color that is null or fails to parse counts as transparent, and an end color in
        // the same case counts as black.
        val start = Color2.parseOrNull(startColor.evaluate(context)) ?: DefaultColors.TRANSPARENT
        val end = Color2.parseOrNull(endColor.evaluate(context)) ?: DefaultColors.BLACK
        val avg = (start.luminance + end.luminance) / 2
        // Only an average strictly above 0.5 yields black: luminances 0.9 and 0.3 average 0.6 and
        // give black, while an average of exactly 0.5 gives transparent.
        return if (avg > 0.5) DefaultColors.BLACK else DefaultColors.TRANSPARENT
    }

    private companion object {
        val opacityType = JGONodeAttributeValueType.doubleWithinRange(0.0, 1.0, 1.0)
    }
}
