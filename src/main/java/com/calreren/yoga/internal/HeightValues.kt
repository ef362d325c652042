/*
 * Returns the style's dimensionValues map, keyed by YGDimension; passing a null style throws
 * NullPointerException.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGDimension
import com.calreren.yoga.internal.ValueMap

internal object  HeightValues : Function1<YGStyle?, ValueMap<YGDimension>> {
    override fun invoke(p1: YGStyle?): ValueMap<YGDimension> {
        return p1!!.dimensionValues
    }
}
