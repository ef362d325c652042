/*
 * Maps a parsed horizontal position keyword or percentage to a resolver that computes a box's x
 * offset inside its parent. The factory returns a shared singleton for left, center and right, a
 * new percent resolver for each Percent, and null for any other value. Every resolver reads the
 * parent's resolved width and the box's own size and margin attributes through the same expression
 * context.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.PositionValue.CenterValue
import com.calreren.sdk.box.params.PositionValue.LeftValue
import com.calreren.sdk.box.params.PositionValue.Percent
import com.calreren.sdk.box.params.PositionValue.RightValue
import com.calreren.sdk.parsers.JGOExpressionContext

object HorizontalPositionResolver : ParamFactory<Float> {
    override fun create(
        node: JGOBox,
        value: PositionValue?,
    ): ParamResolver<Float, JGOBox>? = when (value) {
        LeftValue -> LeftAlignedX
        CenterValue -> CenterAlignedX
        RightValue -> RightAlignedX
        is Percent -> PercentExpression(value)
        else -> null
    }

    private object CenterAlignedX : ParamResolver<Float, JGOBox> {
        override val type = CenterValue
        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext,
        ): Float {
            // Centers the outer width in the parent and then shifts by the left margin, e.g.
            // parent 300, outer width 100, marginLeft 10 gives (300 - 100) / 2 + 10 = 110.
            return box.parent.resolveWidth(context).minus(box.sizeAttributes.outerWidth.evaluate(context))
                .div(2)
                .plus(box.spacingAttributes.marginLeft.evaluate(context))
        }
    }

    private object LeftAlignedX : ParamResolver<Float, JGOBox> {
        override val type = LeftValue
        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext,
        ): Float {
            return box.spacingAttributes.marginLeft.evaluate(context)
        }
    }

    private data class PercentExpression(val percent: Percent): ParamResolver<Float, JGOBox> {
        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext,
        ): Float {
            val width = box.parent.resolveWidth(context)
            // Converts the stored percentage to a fraction, e.g. Percent(25) with parent width 400
            // and marginLeft 8 gives 400 * 0.25 + 8 = 108.
            val percent = percent.value / 100f
            return width.times(percent).plus(box.spacingAttributes.marginLeft.evaluate(context))
        }

        /**
         * Reports the exact Percent the resolver was built from, so two resolvers for the same
         * percentage are equal as data classes.
         */
        override val type = percent
    }

    private object RightAlignedX : ParamResolver<Float, JGOBox> {
        override val type = RightValue
        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            // Places the box's right edge against the parent's, e.g. parent 300, width 100,
            // marginRight 10 gives 300 - 100 - 10 = 190.
            return box.parent.resolveWidth(context)
                .minus(box.sizeAttributes.width.evaluate(context))
                .minus(box.spacingAttributes.marginRight.evaluate(context))
        }
    }
}
