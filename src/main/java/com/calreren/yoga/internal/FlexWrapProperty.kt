package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGWrap

internal object  FlexWrapProperty : Function1<YGStyle, YGStyle.BitfieldRef<YGWrap>> {
    override fun invoke(p1: YGStyle): YGStyle.BitfieldRef<YGWrap> {
        // Each call builds a fresh BitfieldRef decoding YGWrap.values() entries.
        return YGStyle.BitfieldRef<YGWrap>(p1, YGStyle.positionTypeOffset, YGWrap.values())
    }
}
