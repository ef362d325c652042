/*
 * Builds the four margin attributes of a box from its model, each a finite float under its own
 * side key, and hands them out by key through findAttribute. Every attribute gets
 * MarginExpressionFactory, which turns a percent position into an expression over a width. For a
 * box nested in another box that width is the parent's; otherwise it is env's. marginAttributes
 * offers the four in left, top, right, bottom order.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOAttributeProvider
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.network.models.JGOAbstractBoxModel

class MarginAttributes(box: JGOBox, spec: JGOAbstractBoxModel) : JGOAttributeProvider {
    val marginLeft: JGONodeAttribute<Float, JGOBox> = box.createDefaultAttribute(
        spec.marginLeft,
        JGONodeAttributeKey.BOX_MARGIN_LEFT,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        MarginExpressionFactory
    )
    val marginTop: JGONodeAttribute<Float, JGOBox> = box.createDefaultAttribute(
        spec.marginTop,
        JGONodeAttributeKey.BOX_MARGIN_TOP,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        MarginExpressionFactory
    )
    val marginRight: JGONodeAttribute<Float, JGOBox> = box.createDefaultAttribute(
        spec.marginRight,
        JGONodeAttributeKey.BOX_MARGIN_RIGHT,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        MarginExpressionFactory
    )
    val marginBottom: JGONodeAttribute<Float, JGOBox> = box.createDefaultAttribute(
        spec.marginBottom,
        JGONodeAttributeKey.BOX_MARGIN_BOTTOM,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        MarginExpressionFactory
    )
    val marginAttributes = sequenceOf(marginLeft, marginTop, marginRight, marginBottom)

    /**
     * Any key other than the four margin keys yields null.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        JGONodeAttributeKey.BOX_MARGIN_LEFT -> marginLeft
        JGONodeAttributeKey.BOX_MARGIN_TOP -> marginTop
        JGONodeAttributeKey.BOX_MARGIN_RIGHT -> marginRight
        JGONodeAttributeKey.BOX_MARGIN_BOTTOM -> marginBottom
        else -> null
    }

    object MarginExpressionFactory : ParamFactory<Float> {
        override fun create(node: JGOBox, position: PositionValue?): ParamResolver<Float, JGOBox>? {
            // Only a percent position gets an expression; a null or any other position yields null
            // and no resolver.
            val value = position.let { it as? PositionValue.Percent } ?: return null
            // Every side, top and bottom included, scales with a width, never a height; the
            // expression text is the reference's width times the percent value divided by 100.
            val reference = if (node.parent is JGOBox) "parent" else "env"
            return ParsedAttributeValue(
                "$reference.width*${value.value / 100}", value, node.params.scene.context.expressionParser
            )
        }
    }
}
