package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGGutter
import values.ValueMap

internal object  GapValues : Function1<YGStyle?, ValueMap<YGGutter>> {
    override fun invoke(p1: YGStyle?): ValueMap<YGGutter> {
        // A null style throws NullPointerException here instead of returning null.
        return p1!!.gutters
    }
}
