package com.calreren.yoga.internal

import com.calreren.yoga.internal.ValueMap
import com.calreren.yoga.internal.ValueWrapper

/**
 * Reports whether the value stored at the edge's ordinal differs from value in unit or amount;
 * edge must be non-null or this throws.
 */
internal class UpdateStyleIndexedComparer(
    private val values: (YGStyle) -> ValueMap<*>,
    private val node: YogaNode,
    private val edge: Enum<*>?
) : (YGStyle, ValueWrapper) -> Boolean {

    override fun invoke(ygStyle: YGStyle, value: ValueWrapper): Boolean {
        val stored = values(node.style)[edge!!.ordinal].value
        val edgeUnit = stored.unit
        val valueUnit = value.value.unit
        return(edgeUnit != valueUnit || stored.amount.compareTo(value.value.amount) != 0)
    }
}
