/*
 * Returns the style's gutters map keyed by YGGutter; a null style throws NullPointerException.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGGutter
import com.calreren.yoga.internal.ValueMap

internal object  GapValues : Function1<YGStyle?, ValueMap<YGGutter>> {
    override fun invoke(p1: YGStyle?): ValueMap<YGGutter> {
        return p1!!.gutters
    }
}
