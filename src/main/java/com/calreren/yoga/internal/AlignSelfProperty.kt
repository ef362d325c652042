package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGAlign

/**
 * Each call binds a new StyleProperty to this style's alignSelfOffset bits.
 */
internal object  AlignSelfProperty : Function1<YGStyle, YGStyle.StyleProperty<YGAlign>> {
    override fun invoke(p1: YGStyle): YGStyle.StyleProperty<YGAlign> {
        return YGStyle.StyleProperty<YGAlign>(p1, YGStyle.alignSelfOffset, YGAlign.values())
    }
}
