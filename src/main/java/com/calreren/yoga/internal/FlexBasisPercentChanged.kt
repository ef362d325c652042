package com.calreren.yoga.internal

import values.StyleValue

internal object  FlexBasisPercentChanged : Function2<YGStyle?, StyleValue, Boolean> {
    override fun invoke(p1: YGStyle?, p2: StyleValue): Boolean {
        // Same comparison as FlexBasisChanged; only the amounts are checked.
        return (p1!!.defaultValue.value.amount != p2.value.amount)
    }
}
