/*
 * Stores p2, wrapped in a new YogaValue, as the style's pendingLayout.
 */
package com.calreren.yoga.internal

internal object  FlexGrowSetter : Function2<YGStyle?, Float, Unit> {
    override fun invoke(p1: YGStyle?, p2: Float): Unit {
        p1!!.pendingLayout = YogaValue(p2)
    }
}
