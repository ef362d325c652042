/*
 * Creates a box's style attributes from its model spec and looks them up by key. Opacity,
 * elevation, blur, background colour and foreground colour come from spec fields through
 * box.createAttribute, and overlayColor is made with no spec field. findAttribute maps each
 * attribute key to its attribute. The colour attributes hold strings that resolveFgColor and
 * resolveBgColor parse into Color2. When a value is "inherited", they walk up through parent
 * boxes' commonStyle.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors

class JGOCommonStyleAttributes(
    box: JGOBox,
    spec: JGOAbstractBoxModel
) : JGOAttributeProvider {
    /**
     * Typed by opacityType, a double range from 0.0 to 1.0 whose default is 1.0.
     */
    val opacity = box.createAttribute(
        model = spec.opacity,
        key = JGONodeAttributeKey.BOX_OPACITY,
        type = opacityType
    )

    val elevation = box.createAttribute(
        model = spec.elevation,
        key = JGONodeAttributeKey.BOX_ELEVATION,
        type = elevationType
    )

    /**
     * Unlike the other spec-bound attributes, this one passes an explicit default of 0.0 with
     * UDOUBLE_TYPE.
     */
    val blur = box.createAttribute(
        model = spec.blur,
        key = JGONodeAttributeKey.BOX_BLUR,
        type = JGONodeAttributeValueType.UDOUBLE_TYPE,
        defaultValue = 0.0
    )

    val bgColor = box.createAttribute(
        model = spec.bgColor,
        key = JGONodeAttributeKey.BOX_BG_COLOR,
        type = bgColorType
    )

    val fgColor = box.createAttribute(
        model = spec.fgColor,
        key = JGONodeAttributeKey.BOX_FG_COLOR,
        type = fgColorType
    )

    /**
     * No spec field feeds this one, so it is built with createUnboundAttribute and typed by
     * colorType.
     */
    val overlayColor = box.createUnboundAttribute(
        key = JGONodeAttributeKey.BOX_OVERLAY_COLOR,
        type = colorType
    )

    /**
     * Covers exactly the six keys held here, and any other key yields null.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        return when(attrKey) {
            JGONodeAttributeKey.BOX_OPACITY -> opacity
            JGONodeAttributeKey.BOX_ELEVATION -> elevation
            JGONodeAttributeKey.BOX_BLUR -> blur
            JGONodeAttributeKey.BOX_BG_COLOR -> bgColor
            JGONodeAttributeKey.BOX_FG_COLOR -> fgColor
            JGONodeAttributeKey.BOX_OVERLAY_COLOR -> overlayColor
            else -> null
        }
    }

    /**
     * If the evaluated string equals "inherited" in any case, the parent box answers, and this
     * repeats up the tree until a value is not inherited. Null comes back when the parent is not a
     * JGOBox, has no commonStyle, or the string does not parse. Example: a child with "Inherited"
     * under a parent with "#FF0000" resolves to the parent's parsed colour.
     */
    fun resolveFgColor(context: JGOExpressionContext): Color2? {
        val fgColorValue = fgColor.evaluate(context)
        return when {
            fgColorValue.equals("inherited", ignoreCase = true) -> {
                // Need to recursively ask our parent node
                (fgColor.node.parent as? JGOBox)?.commonStyle?.resolveFgColor(context)
            }
            else -> Color2.parseOrNull(fgColorValue)
        }
    }

    /**
     * Same climb as resolveFgColor. Because bgColorType defaults to white's hex code, an unset
     * background does not inherit.
     */
    fun resolveBgColor(context: JGOExpressionContext): Color2? {
        val bgColorValue = bgColor.evaluate(context)
        return when {
            bgColorValue.equals("inherited", ignoreCase = true) -> {
                // Need to recursively ask our parent node
                (bgColor.node.parent as? JGOBox)?.commonStyle?.resolveBgColor(context)
            }
            else -> Color2.parseOrNull(bgColorValue)
        }
    }

    /**
     * Gives DefaultColors.BLACK when the inheritance chain or parsing produces no colour.
     */
    fun resolveFgColorOrDefault(context: JGOExpressionContext): Color2 = resolveFgColor(context) ?: DefaultColors.BLACK

    companion object {
        val opacityType = JGONodeAttributeValueType.doubleWithinRange(
            0.0,
            1.0,
            default = 1.0
        )

        val elevationType = JGONodeAttributeValueType.floatWithinRange(0f, 24f)

        /**
         * The lambda passes a value through only when it is already a Color2 and gives null
         * otherwise. Color2.BLACK is the constructor's first argument.
         */
        val colorType = JGONodeAttributeValueType.CoercedType(Color2.BLACK) {
            it as? Color2
        }
        private val bgColorType = JGONodeAttributeValueType.StringType.wrap(
            DefaultColors.WHITE.hexCode
        )
        /**
         * With "inherited" as the default, an unset foreground defers to ancestors in
         * resolveFgColor.
         */
        private val fgColorType = JGONodeAttributeValueType.StringType.wrap("inherited")
    }
}
