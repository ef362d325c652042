package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGAlign

/**
 * Each call binds a new BitfieldRef to this style's alignSelfOffset bits.
 */
internal object  AlignSelfProperty : Function1<YGStyle, YGStyle.BitfieldRef<YGAlign>> {
    override fun invoke(p1: YGStyle): YGStyle.BitfieldRef<YGAlign> {
        return YGStyle.BitfieldRef<YGAlign>(p1, YGStyle.alignSelfOffset, YGAlign.values())
    }
}
