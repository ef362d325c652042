/*
 * Creates the four corner radius attributes of a box from its model as unsigned float values.
 * Callers look a corner up through findAttribute, which maps each of the four corner keys to its
 * field.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOAttributeProvider
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.network.models.JGOAbstractBoxModel

class RoundedCornerAttributes(sourceBox: JGOBox, spec: JGOAbstractBoxModel) : JGOAttributeProvider {
    /**
     * Unlike the other three corners, top left passes no explicit default, so it gets whatever
     * createAttribute uses when none is given.
     */
    val topLeft = sourceBox.createAttribute(
        spec.cornerTopLeft,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPLEFT,
        JGONodeAttributeValueType.UFLOAT_TYPE
    )

    val topRight = sourceBox.createAttribute(
        spec.cornerTopRight,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPRIGHT,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
    )

    val bottomLeft = sourceBox.createAttribute(
        spec.cornerBottomLeft,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMLEFT,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
    )

    val bottomRight = sourceBox.createAttribute(
        spec.cornerBottomRight,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMRIGHT,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        JGONodeAttributeValueType.UFLOAT_TYPE.defaultValue()
    )

    /**
     * Any key other than the four corner keys yields null.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPLEFT -> topLeft
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPRIGHT -> topRight
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMLEFT -> bottomLeft
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMRIGHT -> bottomRight
        else -> null
    }
}
