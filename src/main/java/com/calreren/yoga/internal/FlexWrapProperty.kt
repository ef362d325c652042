package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGWrap

internal object  FlexWrapProperty : Function1<YGStyle, YGStyle.StyleProperty<YGWrap>> {
    override fun invoke(p1: YGStyle): YGStyle.StyleProperty<YGWrap> {
        // Each call builds a fresh StyleProperty decoding YGWrap.values() entries.
        return YGStyle.StyleProperty<YGWrap>(p1, YGStyle.positionTypeOffset, YGWrap.values())
    }
}
