package com.calreren.yoga.internal

import com.calreren.yoga.enums.YogaMeasureMode

/**
 * Sizes a leaf node from its content. width and height are the space inside the node's padding
 * and border (NaN when unbounded); the modes say whether that space is exact, a limit or
 * unbounded. The answer is the content size, again inside padding and border.
 */
fun interface MeasureFunction {
    fun measure(
        node: YogaNode,
        width: Float,
        widthMode: YogaMeasureMode,
        height: Float,
        heightMode: YogaMeasureMode
    ): YogaSize
}
