/*
 * Returns the style's minDimensions map, the same field MinWidthValues reads; a null style throws.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGDimension
import com.calreren.yoga.internal.ValueMap

internal object  MinHeightValues : Function1<YGStyle?, ValueMap<YGDimension>> {
    override fun invoke(p1: YGStyle?): ValueMap<YGDimension> {
        return p1!!.minDimensions
    }
}
