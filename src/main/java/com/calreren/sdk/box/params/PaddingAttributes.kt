/*
 * Builds the four padding attributes of a box from its model as finite floats, each under its own
 * padding key, and hands them out by key through findAttribute. Percent values reuse the margin
 * factory. So a padding percent is also a share of the parent box's width, or of env's width when
 * the parent is not a box, for every side.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOAttributeProvider
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.network.models.JGOAbstractBoxModel

class PaddingAttributes(box: JGOBox, spec: JGOAbstractBoxModel) : JGOAttributeProvider {
    val paddingLeft: JGONodeAttribute<Float, JGOBox> = box.createDefaultAttribute(
        spec.paddingLeft,
        JGONodeAttributeKey.BOX_PADDING_LEFT,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        MarginAttributes.MarginExpressionFactory
    )
    val paddingTop: JGONodeAttribute<Float, JGOBox> = box.createDefaultAttribute(
        spec.paddingTop,
        JGONodeAttributeKey.BOX_PADDING_TOP,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        MarginAttributes.MarginExpressionFactory
    )
    val paddingRight: JGONodeAttribute<Float, JGOBox> = box.createDefaultAttribute(
        spec.paddingRight,
        JGONodeAttributeKey.BOX_PADDING_RIGHT,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        MarginAttributes.MarginExpressionFactory
    )
    val paddingBottom: JGONodeAttribute<Float, JGOBox> = box.createDefaultAttribute(
        spec.paddingBottom,
        JGONodeAttributeKey.BOX_PADDING_BOTTOM,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        MarginAttributes.MarginExpressionFactory
    )

    /**
     * This is an array, not a sequence as in the margin provider, in left, top, right, bottom
     * order.
     */
    val paddingAttributes = arrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)

    /**
     * Any key other than the four padding keys yields null.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        return when (attrKey) {
            JGONodeAttributeKey.BOX_PADDING_TOP -> paddingTop
            JGONodeAttributeKey.BOX_PADDING_LEFT -> paddingLeft
            JGONodeAttributeKey.BOX_PADDING_RIGHT -> paddingRight
            JGONodeAttributeKey.BOX_PADDING_BOTTOM -> paddingBottom
            else -> null
        }
    }
}
