package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGAlign

/**
 * Each call builds a new StyleProperty over YGAlign for the given style.
 */
internal object  AlignContentBitfieldRef : Function1<YGStyle, YGStyle.StyleProperty<YGAlign>> {
    override fun invoke(p1: YGStyle): YGStyle.StyleProperty<YGAlign> {
        return YGStyle.StyleProperty<YGAlign>(p1, YGStyle.justifyOffset, YGAlign.values())
    }
}
