package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGFlexDirection

internal object  FlexDirectionBitfieldRef : Function1<YGStyle, YGStyle.BitfieldRef<YGFlexDirection>> {
    override fun invoke(p1: YGStyle): YGStyle.BitfieldRef<YGFlexDirection> {
        // Each call builds a fresh BitfieldRef decoding YGFlexDirection.values() entries.
        return YGStyle.BitfieldRef<YGFlexDirection>(p1, YGStyle.directionOffset, YGFlexDirection.values())
    }
}
