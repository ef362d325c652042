package com.calreren.sdk.box

import com.calreren.sdk.parsers.JGOExpressionContext

// Yields the midpoints of the four edges of the node's box, clockwise starting at the top.
internal fun provideEdges(node: RadialGradientBox, context: JGOExpressionContext): Sequence<DpOffset> {
    return sequence {
        val w = node.sizeAttributes.width.evaluate(context).toFloat()
        val h = node.sizeAttributes.height.evaluate(context).toFloat()

        // For a 200 by 100 box this yields (100,0), (200,50), (100,100), (0,50).
        yield(DpOffset(w / 2, 0f))
        yield(DpOffset(w, h / 2))
        yield(DpOffset(w / 2, h))
        yield(DpOffset(0f, h / 2))
    }
}
