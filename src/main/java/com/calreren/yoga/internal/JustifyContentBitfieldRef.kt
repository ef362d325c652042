package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGJustify

internal object  JustifyContentBitfieldRef : Function1<YGStyle, YGStyle.BitfieldRef<YGJustify>> {
    override fun invoke(p1: YGStyle): YGStyle.BitfieldRef<YGJustify> {
        // Each call builds a fresh BitfieldRef decoding YGJustify.values() entries.
        return YGStyle.BitfieldRef<YGJustify>(p1, YGStyle.flexDirectionOffset, YGJustify.values())
    }
}
