package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGAlign

/**
 * Each call builds a new BitfieldRef over YGAlign for the given style.
 */
internal object  AlignContentBitfieldRef : Function1<YGStyle, YGStyle.BitfieldRef<YGAlign>> {
    override fun invoke(p1: YGStyle): YGStyle.BitfieldRef<YGAlign> {
        return YGStyle.BitfieldRef<YGAlign>(p1, YGStyle.justifyOffset, YGAlign.values())
    }
}
