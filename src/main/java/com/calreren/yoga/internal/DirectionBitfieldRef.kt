/*
 * Each call builds a new StyleProperty for the given style over YGDirection.values(), passing 0 as
 * its offset.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGDirection

internal object  DirectionBitfieldRef : Function1<YGStyle, YGStyle.StyleProperty<YGDirection>> {
    override fun invoke(p1: YGStyle): YGStyle.StyleProperty<YGDirection> {
        return YGStyle.StyleProperty<YGDirection>(p1, 0, YGDirection.values())
    }
}
