/*
 * Writes the constructor's value into the ValueMap that values picks from node's style, at edge's
 * ordinal; a null edge throws NullPointerException.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.internal.ValueMap
import com.calreren.yoga.internal.ValueWrapper

internal class UpdateStyleIndexedSetter(
    private val values: (YGStyle) -> ValueMap<*>,
    private val node: YogaNode,
    private val edge: Enum<*>?,
    private val value: ValueWrapper
) : (YGStyle, ValueWrapper) -> Unit {
    override fun invoke(ygStyle: YGStyle, v: ValueWrapper) {
        values(node.style).set(edge!!.ordinal, value)
    }
}
