package com.calreren.yoga.internal

import values.StyleValue

internal object  FlexBasisChanged : Function2<YGStyle?, StyleValue, Boolean> {
    override fun invoke(p1: YGStyle?, p2: StyleValue): Boolean {
        // Only value.amount is compared; a null style throws NullPointerException.
        return (p1!!.defaultValue.value.amount != p2.value.amount)
    }
}
