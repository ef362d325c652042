package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGJustify

internal object  JustifyContentBitfieldRef : Function1<YGStyle, YGStyle.StyleProperty<YGJustify>> {
    override fun invoke(p1: YGStyle): YGStyle.StyleProperty<YGJustify> {
        // Each call builds a fresh StyleProperty decoding YGJustify.values() entries.
        return YGStyle.StyleProperty<YGJustify>(p1, YGStyle.flexDirectionOffset, YGJustify.values())
    }
}
