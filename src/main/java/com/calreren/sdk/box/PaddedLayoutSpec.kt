package com.calreren.sdk.box

import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * A layout spec with a fixed height whose width comes from the root layout spec.
 */
class PaddedLayoutSpec(
    private val fixedHeight: Float,
    private val rootLayoutSpec: ViewportVariables
) : JGOSizeResolver {
    /**
     * Width follows the root spec in each context, while height never depends on the context.
     */
    override fun resolveWidth(context: JGOExpressionContext): Float =
        rootLayoutSpec.resolveWidth(context)

    override fun resolveHeight(context: JGOExpressionContext): Float = fixedHeight
}
