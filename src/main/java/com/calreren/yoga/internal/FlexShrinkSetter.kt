/*
 * Replaces the style's measuredLayout with a new YogaValue holding p2; null style throws.
 */
package com.calreren.yoga.internal

internal object  FlexShrinkSetter : Function2<YGStyle?, Float, Unit> {
    override fun invoke(p1: YGStyle?, p2: Float): Unit {
        p1!!.measuredLayout = YogaValue(p2)
    }
}
