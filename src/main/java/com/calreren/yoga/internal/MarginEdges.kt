/*
 * Returns the style's marginEdges map keyed by YGEdge; the parameter is non-null, so no check.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.internal.enums.YGEdge
import com.calreren.yoga.internal.ValueMap

internal object  MarginEdges : Function1<YGStyle, ValueMap<YGEdge>> {
    override fun invoke(p1: YGStyle): ValueMap<YGEdge> {
        return p1.marginEdges
    }
}
