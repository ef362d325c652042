package com.calreren.yoga.internal

import detail.ValueList
import detail.ValueWrapper

/**
 * Looks up the stored value by the edge's ordinal; edge must be non-null or this throws.
 */
internal class UpdateStyleIndexedComparer(
    private val values: (YGStyle) -> ValueList<*>,
    private val node: YogaNode,
    private val edge: Enum<*>?
) : (YGStyle, ValueWrapper) -> Boolean {

    override fun invoke(ygStyle: YGStyle, value: ValueWrapper): Boolean {
        val edgeUnit = values(node.style)[edge!!.ordinal].value.unit
        val valueUnit = value.value.unit
        return(edgeUnit != valueUnit)
    }
}
