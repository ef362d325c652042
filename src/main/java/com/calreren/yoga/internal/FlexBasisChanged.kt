/*
 * Returns true when p2's value amount differs from the style's defaultValue amount; a null style
 * throws NullPointerException.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.internal.ValueWrapper

internal object  FlexBasisChanged : Function2<YGStyle?, ValueWrapper, Boolean> {
    override fun invoke(p1: YGStyle?, p2: ValueWrapper): Boolean {
        return (p1!!.defaultValue.value.amount != p2.value.amount)
    }
}
