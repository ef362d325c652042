/*
 * Chooses how a box's width is resolved from its position value: auto, proportional and percent
 * each get a resolver, and any other value, null included, gets none. Auto asks the box for its
 * content width given the parent's height. Proportional multiplies an image box's natural aspect
 * ratio by its height. Percent takes a share of the parent's width less the box's left and right
 * margins.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOInsetAttribute
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.parsers.JGOExpressionContext

internal object WidthExpressionTransformer : ParamFactory<Float> {
    override fun create(node: JGOBox, position: PositionValue?): ParamResolver<Float, JGOBox>? {
        return when (position) {
            is PositionValue.AutoValue -> AutoExpression
            is PositionValue.ProportionalValue -> ImageRatioExpression
            is PositionValue.Percent -> PercentExpression(position)
            else -> null
        }
    }

    private object AutoExpression : ParamResolver<Float, JGOBox> {
        override val type: PositionValue = PositionValue.AutoValue
        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float = box.provideContentWidth(
            JGOInsetAttribute.FloatValueAttribute { box.parent.resolveHeight(context) }, context
        )
    }

    private object ImageRatioExpression : ParamResolver<Float, JGOBox> {
        override val type: PositionValue = PositionValue.ProportionalValue

        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Float {
            // The cast throws ClassCastException for any box that is not an image box, so this
            // resolver must only be used on image boxes.
            box as JGOImageBox
            val sizeValue = (box.sizeAttributes.height.evaluate(context) as Number).toDouble()

            return ((box.naturalAspectRatio.evaluate(context) as Number).toDouble() * sizeValue).toFloat()
        }
    }

    private data class PercentExpression(val percent: PositionValue.Percent) : ParamResolver<Float, JGOBox> {
        override val type: PositionValue = percent

        override fun resolve(box: JGOBox, attr: JGONodeAttribute<*, *>, context: JGOExpressionContext): Float {
            val boxParent = box.parent
            val parentSize = boxParent.resolveWidth(context)
            // For example, a parent width of 200 at 50 percent with margins of 10 and 15 gives 100
            // - 10 - 15 = 75. The max keeps the result at 0 when the margins exceed the share.
            val mySize = parentSize * (percent.value.toFloat() / 100)
            val spacing = box.spacingAttributes
            return kotlin.math.max(
                0F,
                mySize - (spacing.marginLeft.evaluate(context) as Number).toFloat() -
                    (spacing.marginRight.evaluate(context) as Number).toFloat()
            )
        }
    }
}
