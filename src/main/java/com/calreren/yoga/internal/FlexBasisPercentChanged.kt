/*
 * Compares p2's value amount with the style's defaultValue amount and reports true when they
 * differ; null style throws.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.internal.ValueWrapper

internal object  FlexBasisPercentChanged : Function2<YGStyle?, ValueWrapper, Boolean> {
    override fun invoke(p1: YGStyle?, p2: ValueWrapper): Boolean {
        return (p1!!.defaultValue.value.amount != p2.value.amount)
    }
}
