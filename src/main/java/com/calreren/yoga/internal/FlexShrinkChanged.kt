/*
 * True when p2 differs from measuredLayout's value; a null style throws.
 */
package com.calreren.yoga.internal

internal object  FlexShrinkChanged : Function2<YGStyle?, Float, Boolean> {
    override fun invoke(p1: YGStyle?, p2: Float): Boolean {
        return (p2 != p1!!.measuredLayout.value)
    }
}
