package com.calreren.sdk.box

import com.calreren.sdk.parsers.JGOExpressionContext

// Yields the four corners of the node's box, clockwise starting at the origin.
internal fun provideCorners(node: RadialGradientBox, context: JGOExpressionContext): Sequence<DpOffset> {
    return sequence {
        // Width and height are read only when iteration starts, and again on every new pass over
        // the sequence.
        val w = node.sizeAttributes.width.evaluate(context).toFloat()
        val h = node.sizeAttributes.height.evaluate(context).toFloat()
        yield(DpOffset.ZERO)
        yield(DpOffset(w, 0f))
        yield(DpOffset(w, h))
        yield(DpOffset(0f, h))
    }
}
