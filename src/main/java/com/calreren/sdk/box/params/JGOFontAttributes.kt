/*
 * Binds a box's five font attributes to the matching fields of its model spec and turns them into
 * a JGOFontParams for a given expression context. findAttribute exposes each attribute by key and
 * returns null for any other key. evaluate and toFontParams read every attribute against the same
 * context in one pass.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOAttributeProvider
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.StringUtils

class JGOFontAttributes(box: JGOBox, spec: JGOAbstractBoxModel) : JGOAttributeProvider {
    companion object {
        /**
         * Font size is an unsigned integer attribute that defaults to 12 when the spec sets none.
         */
        val DEFAULT_SIZE = ValueTypeWrapper(JGONodeAttributeValueType.UINT_TYPE, 12)
        /**
         * Weight, style and variant parse to enum constants by their key, falling back to NORMAL,
         * NORMAL and NONE.
         */
        val WEIGHT_TYPE = JGONodeAttributeValueType.EnumType(
            JGOFontParams.FontWeight.values(),
            JGOFontParams.FontWeight::key,
            JGOFontParams.FontWeight.NORMAL
        )
        val STYLE_TYPE = JGONodeAttributeValueType.EnumType(
            JGOFontParams.FontStyle.values(),
            JGOFontParams.FontStyle::key,
            JGOFontParams.FontStyle.NORMAL
        )
        val VARIANT_TYPE = JGONodeAttributeValueType.EnumType(
            JGOFontParams.FontVariant.values(),
            JGOFontParams.FontVariant::key,
            JGOFontParams.FontVariant.NONE
        )
    }

    val size = box.bindAttribute(
        model = spec.fontSize,
        key = JGONodeAttributeKey.FONT_SIZE,
        type = DEFAULT_SIZE
    )
    /**
     * Only family takes an explicit null default, which leaves it unset unless the spec names one.
     */
    val family = box.bindAttribute(
        model = spec.fontFamily,
        key = JGONodeAttributeKey.FONT_FAMILY,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null
    )
    val weight = box.bindAttribute(
        model = spec.fontWeight,
        key = JGONodeAttributeKey.FONT_WEIGHT,
        type = WEIGHT_TYPE
    )

    val style = box.bindAttribute(
        model = spec.fontStyle,
        key = JGONodeAttributeKey.FONT_STYLE,
        type = STYLE_TYPE
    )
    val variant = box.bindAttribute(
        model = spec.fontVariant,
        key = JGONodeAttributeKey.FONT_VARIANT,
        type = VARIANT_TYPE
    )

    override fun findAttribute(attrKey: JGONodeAttributeKey) = when (attrKey) {
        JGONodeAttributeKey.FONT_FAMILY -> family
        JGONodeAttributeKey.FONT_SIZE -> size
        JGONodeAttributeKey.FONT_WEIGHT -> weight
        JGONodeAttributeKey.FONT_STYLE -> style
        JGONodeAttributeKey.FONT_VARIANT -> variant
        else -> null
    }

    /**
     * Alias for toFontParams.
     */
    fun evaluate(context: JGOExpressionContext): JGOFontParams = toFontParams(context)

    fun toFontParams(context: JGOExpressionContext): JGOFontParams {
        // Family is split as a comma-separated list, so "Arial,serif" yields two names, and a null
        // family becomes an empty list. Size is narrowed to Int.
        return JGOFontParams(
            family = family.evaluate(context)?.let { StringUtils.splitCsv(it) }.orEmpty(),
            weight = weight.evaluate(context),
            style = style.evaluate(context),
            variant = variant.evaluate(context),
            size = size.evaluate(context).toInt()
        )
    }
}
