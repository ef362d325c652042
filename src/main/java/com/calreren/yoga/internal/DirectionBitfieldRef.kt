package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGDirection

internal object  DirectionBitfieldRef : Function1<YGStyle, YGStyle.BitfieldRef<YGDirection>> {
    override fun invoke(p1: YGStyle): YGStyle.BitfieldRef<YGDirection> {
        // Direction is decoded from the bits starting at offset 0.
        return YGStyle.BitfieldRef<YGDirection>(p1, 0, YGDirection.values())
    }
}
