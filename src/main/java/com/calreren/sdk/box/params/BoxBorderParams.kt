/*
 * Builds the eight border attributes of a box, a width and a colour for each side, from the box
 * model spec through sourceBox.attr, and answers lookups of them by key. Widths use the unsigned
 * float type, and colours share the string value type kept in the companion object.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOAttributeProvider
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.util.DefaultColors

class BoxBorderParams(sourceBox: JGOBox, spec: JGOAbstractBoxModel): JGOAttributeProvider {
    /**
     * Each side's width is read from the matching spec field as an unsigned float; top, right and
     * bottom also pass that type's default value to attr.
     */
    val borderLeft = sourceBox.attr(
        spec.borderLeft,
        JGONodeAttributeKey.BOX_BORDER_LEFT,
        JGONodeAttributeValueType.UFLOAT_TYPE
    )
    val borderTop = sourceBox.attr(
        spec.borderTop,
        JGONodeAttributeKey.BOX_BORDER_TOP,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
    )
    val borderRight = sourceBox.attr(
        spec.borderRight,
        JGONodeAttributeKey.BOX_BORDER_RIGHT,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
    )
    val borderBottom = sourceBox.attr(spec.borderBottom,
        JGONodeAttributeKey.BOX_BORDER_BOTTOM,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
    )
    /**
     * Colours follow the same pattern with the shared colour type, which already exists when these
     * fields initialise because it lives in the companion object.
     */
    val borderColorLeft = sourceBox.attr(
        spec.borderColorLeft,
        JGONodeAttributeKey.BOX_BORDER_COLOR_LEFT,
        borderColorType
    )
    val borderColorTop = sourceBox.attr(
        spec.borderColorTop,
        JGONodeAttributeKey.BOX_BORDER_COLOR_TOP,
        borderColorType,
        borderColorType.defaultValue()
    )
    val borderColorRight = sourceBox.attr(
        spec.borderColorRight,
        JGONodeAttributeKey.BOX_BORDER_COLOR_RIGHT,
        borderColorType,
        borderColorType.defaultValue()
    )
    val borderColorBottom = sourceBox.attr(
        spec.borderColorBottom,
        JGONodeAttributeKey.BOX_BORDER_COLOR_BOTTOM,
        borderColorType,
        borderColorType.defaultValue()
    )

    /**
     * Maps each of the eight border keys to its attribute; every other key yields null.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        JGONodeAttributeKey.BOX_BORDER_BOTTOM -> borderBottom
        JGONodeAttributeKey.BOX_BORDER_RIGHT -> borderRight
        JGONodeAttributeKey.BOX_BORDER_LEFT -> borderLeft
        JGONodeAttributeKey.BOX_BORDER_TOP -> borderTop
        JGONodeAttributeKey.BOX_BORDER_COLOR_BOTTOM -> borderColorBottom
        JGONodeAttributeKey.BOX_BORDER_COLOR_RIGHT -> borderColorRight
        JGONodeAttributeKey.BOX_BORDER_COLOR_LEFT -> borderColorLeft
        JGONodeAttributeKey.BOX_BORDER_COLOR_TOP -> borderColorTop
        else -> null
    }

    companion object {
        /**
         * Colour value type shared by all instances, built by wrapping the string type with
         * black's hex code.
         */
        val borderColorType = JGONodeAttributeValueType.StringType.wrap(DefaultColors.BLACK.hexCode)
    }
}
