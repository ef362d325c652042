/*
 * Maps a parsed vertical position keyword or percentage to a resolver that computes a box's y
 * offset inside its parent, using heights and top and bottom margins. The factory returns a shared
 * singleton for top, middle and bottom, a new percent resolver for each Percent, and null
 * otherwise. Each resolver works from the parent's resolved height and the box's size and spacing
 * attributes under one expression context.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.PositionValue.BottomValue
import com.calreren.sdk.box.params.PositionValue.MiddleValue
import com.calreren.sdk.box.params.PositionValue.Percent
import com.calreren.sdk.box.params.PositionValue.TopValue
import com.calreren.sdk.parsers.JGOExpressionContext

object VerticalPositionResolver : ParamFactory<Float> {
    override fun create(
        node: JGOBox,
        value: PositionValue?,
    ): ParamResolver<Float, JGOBox>? = when (value) {
        TopValue -> TopAlignedY
        MiddleValue -> MiddleAlignedY
        BottomValue -> BottomAlignedY
        is Percent -> PercentExpression(value)
        else -> null
    }

    private object TopAlignedY : ParamResolver<Float, JGOBox> {
        override val type = TopValue
        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext,
        ): Float {
            // Top alignment is just the top margin; the parent's height is not read.
            return box.spacingAttributes.marginTop.evaluate(context)
        }
    }

    private object MiddleAlignedY : ParamResolver<Float, JGOBox> {
        override val type = MiddleValue
        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext,
        ): Float {
            // Centers the outer height in the parent and then shifts by the top margin, e.g.
            // parent 200, outer height 50, marginTop 5 gives (200 - 50) / 2 + 5 = 80.
            return box.parent.resolveHeight(context).minus(box.sizeAttributes.outerHeight.evaluate(context))
                .div(2)
                .plus(box.spacingAttributes.marginTop.evaluate(context))
        }
    }

    private object BottomAlignedY : ParamResolver<Float, JGOBox> {
        override val type = BottomValue
        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            // Places the bottom edge against the parent's, e.g. parent 200, height 50,
            // marginBottom 5 gives 200 - 50 - 5 = 145.
            return box.parent.resolveHeight(context)
                .minus(box.sizeAttributes.height.evaluate(context))
                .minus(box.spacingAttributes.marginBottom.evaluate(context))
        }
    }

    private data class PercentExpression(val percent: Percent): ParamResolver<Float, JGOBox> {
        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext,
        ): Float {
            val height = box.parent.resolveHeight(context)
            // Converts the stored percentage to a fraction, e.g. Percent(50) with parent height
            // 200 and marginTop 5 gives 200 * 0.5 + 5 = 105.
            val percent = percent.value / 100f
            return height.times(percent).plus(box.spacingAttributes.marginTop.evaluate(context))
        }

        /**
         * Reports the Percent the resolver was built from, so resolvers for the same percentage
         * compare equal as data classes.
         */
        override val type = percent
    }
}
