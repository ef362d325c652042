package com.calreren.sdk.box

import com.calreren.sdk.parsers.JGOExpressionContext

// Yields the midpoints of the four edges of the node's box, clockwise starting at the top.
internal fun provideEdges(node: RadialGradientBox, context: JGOExpressionContext): Sequence<DpOffset> {
    return sequence {
        val w = node.properties.width.evaluate(context).toFloat()
        val h = node.properties.height.evaluate(context).toFloat()

        // For a 200 by 100 box this yields (100,0), (200,50), (100,100), (0,50).
        yield(DpOffset(x = w / 2, y = 0f))
        yield(DpOffset(x = w, y = h / 2))
        yield(DpOffset(x = w / 2, y = h))
        yield(DpOffset(x = 0f, y = h / 2))
    }
}
