package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGFlexDirection

internal object  FlexDirectionBitfieldRef : Function1<YGStyle, YGStyle.StyleProperty<YGFlexDirection>> {
    override fun invoke(p1: YGStyle): YGStyle.StyleProperty<YGFlexDirection> {
        // Each call builds a fresh StyleProperty decoding YGFlexDirection.values() entries.
        return YGStyle.StyleProperty<YGFlexDirection>(p1, YGStyle.directionOffset, YGFlexDirection.values())
    }
}
