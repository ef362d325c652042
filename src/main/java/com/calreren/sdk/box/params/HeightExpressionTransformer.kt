/*
 * Maps a height PositionValue to a resolver that turns it into a Float height for a JGOBox. create
 * picks a percent, auto or proportional resolver and returns null for anything else, so callers
 * must handle a missing resolver. A percent height depends on the parent's resolved height minus
 * the box's vertical margins, an auto height on the box's fitted content, and a proportional
 * height on the box's own width and an image aspect ratio.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.box.JGOInsetAttribute
import com.calreren.sdk.parsers.JGOExpressionContext

object HeightExpressionTransformer : ParamFactory<Float> {

    /**
     * A null type and any PositionValue other than Percent, AutoValue or ProportionalValue give
     * null; node plays no part in the choice.
     */
    override fun create(
        node: JGOBox,
        type: PositionValue?
    ): ParamResolver<Float, JGOBox>? = when (type) {
        is PositionValue.Percent -> PercentExpression(type)
        PositionValue.AutoValue -> AutoResolver
        PositionValue.ProportionalValue -> ProportionalResolver
        else -> null
    }

    data class PercentExpression(val percent: PositionValue.Percent) :
        ParamResolver<Float, JGOBox> {
        override val type: PositionValue
            get() = percent

        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            val parentHeight = box.parent.resolveHeight(context)
            // The percent applies to the parent's resolved height, then both vertical margins are
            // subtracted and the result is clamped at 0. Example: 50% of a parent height of 400
            // with margins 10 and 20 gives 200 - 30 = 170, while margins over 200 give 0.
            val value = percent.value / 100f * parentHeight
            return maxOf(
                0f,
                value - box.spacingAttributes.marginTop.evaluate(context)
                    - box.spacingAttributes.marginBottom.evaluate(context)
            )
        }
    }

    object AutoResolver : ParamResolver<Float, JGOBox> {
        override val type: PositionValue
            get() = PositionValue.AutoValue

        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            // Wraps a FitContentEval for this box in a FloatValueAttribute and lets the box derive
            // its content height from that attribute.
            return box.provideContentHeight(
                JGOInsetAttribute.FloatValueAttribute(
                    FitContentEval(
                        box,
                        context
                    )
                ), context
            )
        }
    }

    object ProportionalResolver : ParamResolver<Float, JGOBox> {
        override val type: PositionValue
            get() = PositionValue.ProportionalValue

        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            val width = JGOBox.computeWidth(box, context)
            // Height is width divided by the natural aspect ratio, computed in Double: width 300
            // with ratio 1.5 gives 200. The box must be a JGOImageBox because of the cast.
            return (width.toDouble() / (box as JGOImageBox).naturalAspectRatio.evaluate(context)).toFloat()
        }
    }
}
