/*
 * Defines a gradient box that starts at a point inside the box and spreads out to a radius. Start
 * x, start y and radius are each held as an attribute. Each attribute is built from the spec
 * value, or a default keyword, plus a transformer. The transformer's create maps a PositionValue
 * keyword or percent to a resolver, and the resolver computes a float from the box's evaluated
 * width and height. Radius resolvers that measure to corners or sides read startX and startY
 * first, so the radius depends on the start point. findAttribute exposes the three attributes by
 * key and passes every other key to the parent.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.ParamFactory
import com.calreren.sdk.box.params.ParamResolver
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.network.models.JGORadialGradientBoxModel
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.View2
import com.calreren.sdk.ui.CameraContainer
import com.calreren.sdk.ui.CameraView2
import kotlin.math.hypot

class RadialGradientBox(boxContext: JGOBox.Parameters<JGORadialGradientBoxModel>) :
    GradientBox(boxContext), CameraContainer {
    /**
     * Horizontal start in the box's own coordinates, from 0 at the left edge to the width at the
     * right; the center keyword is used when the spec leaves startX out.
     */
    val startX: JGONodeAttribute<Float, JGOBox> = createDefaultAttribute(
        boxContext.spec.startX ?: JGOValueModel("center"),
        JGONodeAttributeKey.GRADIENTBOX_START_X,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        StartXTransformer,
    )

    /**
     * Vertical start, from 0 at the top to the height at the bottom; the middle keyword is used
     * when the spec leaves startY out.
     */
    val startY: JGONodeAttribute<Float, JGOBox> = createDefaultAttribute(
        boxContext.spec.startY ?: JGOValueModel("middle"),
        JGONodeAttributeKey.GRADIENTBOX_START_Y,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        StartYTransformer,
    )
    /**
     * Defaults to farthest-corner, whose resolver evaluates startX and startY, so the radius
     * changes whenever the start point does.
     */
    val radius: JGONodeAttribute<Float, JGOBox> = createDefaultAttribute(
        boxContext.spec.radius ?: JGOValueModel("farthest-corner"),
        JGONodeAttributeKey.GRADIENTBOX_RADIUS,
        JGONodeAttributeValueType.FINITE_FLOAT_TYPE,
        DefaultRadiusTransformer,
    )

    /**
     * Any key other than the three here falls through to the parent's lookup, so a new attribute
     * needs a branch here as well as its field.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<out Any?, out AttributeHolder>? =
        when (attrKey) {
            JGONodeAttributeKey.GRADIENTBOX_START_X -> startX
            JGONodeAttributeKey.GRADIENTBOX_START_Y -> startY
            JGONodeAttributeKey.GRADIENTBOX_RADIUS -> radius
            else -> super.findAttribute(attrKey)
        }

    /**
     * Binds through the CameraContainer default (JGOViewBindings).
     */
    override fun bindView(view: CameraView2) =
        super<CameraContainer>.bindView(view)

    /**
     * Holds the factories that turn a parsed PositionValue into the resolver that computes each
     * attribute's float.
     */
    companion object Transformers {
        object StartXTransformer : ParamFactory<Float> {
            /**
             * Only left, center, right and percent map to a resolver; any other PositionValue,
             * such as TopValue, yields null.
             */
            override fun create(node: JGOBox, position: PositionValue) = when (position) {
                PositionValue.LeftValue -> AutoValue
                PositionValue.CenterValue -> CenterValue
                PositionValue.RightValue -> LengthValue
                is PositionValue.Percent -> PercentExpression(position)
                else -> null
            }

            /**
             * The left edge is always 0, whatever the box size.
             */
            object AutoValue : ParamResolver<Float, JGOBox> {
                override val type = PositionValue.LeftValue
                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ) = 0f
            }

            /**
             * Half the evaluated width, e.g. 100 for a width of 200.
             */
            object CenterValue : ParamResolver<Float, JGOBox> {
                override val type = PositionValue.CenterValue
                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ) = 0.5f * box.sizeAttributes.width.evaluate(context)
            }

            object LengthValue : ParamResolver<Float, JGOBox> {
                override val type = PositionValue.RightValue
                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ) = box.sizeAttributes.width.evaluate(context)
            }

            /**
             * Scales the width by the percent, so 25 percent of a 200-wide box resolves to 50;
             * nothing clamps the result, so values outside 0 to 100 land outside the box.
             */
            data class PercentExpression(
                val percent: PositionValue.Percent,
            ) : ParamResolver<Float, JGOBox> {
                override val type = percent
                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ) = box.sizeAttributes.width.evaluate(context) * (percent.value / 100f)
            }
        }

        // Mirrors StartXTransformer on the vertical axis, reading height where that reads width.
        object StartYTransformer : ParamFactory<Float> {
            /**
             * Only top, middle, bottom and percent map to a resolver; other values yield null.
             */
            override fun create(node: JGOBox, position: PositionValue) = when (position) {
                PositionValue.TopValue -> AutoValue
                PositionValue.MiddleValue -> CenterValue
                PositionValue.BottomValue -> LengthValue
                is PositionValue.Percent -> PercentExpression(position)
                else -> null
            }

            object AutoValue : ParamResolver<Float, JGOBox> {
                override val type = PositionValue.TopValue
                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ) = 0f
            }

            object CenterValue : ParamResolver<Float, JGOBox> {
                override val type = PositionValue.MiddleValue
                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ) = 0.5f * box.sizeAttributes.height.evaluate(context)
            }

            object LengthValue : ParamResolver<Float, JGOBox> {
                override val type = PositionValue.BottomValue
                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ) = box.sizeAttributes.height.evaluate(context)
            }

            data class PercentExpression(
                val percent: PositionValue.Percent,
            ) : ParamResolver<Float, JGOBox> {
                override val type = percent
                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ) = box.sizeAttributes.height.evaluate(context) * (percent.value / 100f)
            }
        }

        // Sealed; DefaultRadiusTransformer below subclasses it to supply the instance that radius
        // uses.
        sealed class RadiusTransformer : ParamFactory<Float> {
            override fun create(node: JGOBox, position: PositionValue) = when (position) {
                PositionValue.FarthestCornerValue -> FarthestCornerValue
                PositionValue.ClosestCornerValue -> ClosestCornerValue
                PositionValue.FarthestSideValue -> FarthestSideValue
                PositionValue.ClosestSideValue -> ClosestSideValue
                is PositionValue.Percent -> PercentRadiusValue(position)
                else -> null
            }

            /**
             * Geometry helpers shared by the corner and side resolvers; all points use box
             * coordinates with the origin at the top-left, matching the start resolvers.
             */
            companion object {
                /**
                 * Evaluates startX and startY in the given context, so every radius resolver that
                 * calls this runs the start resolvers first.
                 */
                fun startPoint(node: RadialGradientBox, context: JGOExpressionContext) = DpOffset(
                    node.startX.evaluate(context),
                    node.startY.evaluate(context),
                )

                /**
                 * Euclidean distance; hypot avoids overflow in the intermediate squares.
                 */
                fun distance(startPoint: DpOffset, other: DpOffset) = hypot(
                    x = startPoint.x - other.x,
                    y = startPoint.y - other.y,
                )

                // The four corners of the box.
                fun RadialGradientBox.provideCorners(context: JGOExpressionContext): Sequence<DpOffset> = sequence {
                    // This body runs lazily, each time maxOf or minOf iterates the sequence, not
                    // when provideCorners is called.
                    val width = sizeAttributes.width.evaluate(context)
                    val height = sizeAttributes.height.evaluate(context)
                    yield(DpOffset(0f, 0f))
                    yield(DpOffset(width, 0f))
                    yield(DpOffset(width, height))
                    yield(DpOffset(0f, height))
                }

                // The points on each side of the box straight across from the start point.
                fun RadialGradientBox.provideEdges(context: JGOExpressionContext): Sequence<DpOffset> = sequence {
                    val width = sizeAttributes.width.evaluate(context)
                    val height = sizeAttributes.height.evaluate(context)
                    val x = startX.evaluate(context)
                    val y = startY.evaluate(context)
                    // Each side point shares one coordinate with the start point, so its distance
                    // equals the start's gap to that side; for start (100, 50) in a 200 by 100 box
                    // the gaps are 50, 100, 50 and 100.
                    yield(DpOffset(x, 0f))
                    yield(DpOffset(width, y))
                    yield(DpOffset(x, height))
                    yield(DpOffset(0f, y))
                }
            }

            /**
             * Takes the largest corner distance; with start (100, 50) in a 200 by 100 box, every
             * corner is hypot(100, 50), about 111.8, away.
             */
            object FarthestCornerValue : ParamResolver<Float, JGOBox> {
                override val type = PositionValue.FarthestCornerValue

                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ): Float {
                    // Precondition: the box must be a RadialGradientBox, or the cast throws
                    // ClassCastException; the other corner and side resolvers cast the same way.
                    val node = (box as RadialGradientBox)
                    val startPoint = startPoint(node, context)
                    return node.provideCorners(context).maxOf {
                        distance(startPoint, it)
                    }
                }
            }

            /**
             * Takes the smallest corner distance; a start at (0, 0) gives 0, because one corner
             * coincides with it.
             */
            object ClosestCornerValue : ParamResolver<Float, JGOBox> {
                override val type = PositionValue.ClosestCornerValue

                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ): Float {
                    val node = box as RadialGradientBox
                    val startPoint = startPoint(node, context)
                    return node.provideCorners(context).minOf {
                        distance(startPoint, it)
                    }
                }
            }

            /**
             * Takes the largest side gap; for start (100, 50) in a 200 by 100 box this is 100,
             * reaching the left and right sides.
             */
            object FarthestSideValue : ParamResolver<Float, JGOBox> {
                override val type = PositionValue.FarthestSideValue

                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ): Float {
                    val node = (box as RadialGradientBox)
                    val startPoint = startPoint(node, context)
                    return node.provideEdges(context).maxOf {
                        distance(startPoint, it)
                    }
                }
            }

            /**
             * Takes the smallest side gap, which is 50 for the same start, and 0 whenever the
             * start lies on an edge.
             */
            object ClosestSideValue : ParamResolver<Float, JGOBox> {
                override val type = PositionValue.ClosestSideValue

                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ): Float {
                    val node = box as RadialGradientBox
                    val startPoint = startPoint(node, context)
                    return node.provideEdges(context).minOf {
                        distance(startPoint, it)
                    }
                }
            }

            /**
             * An inner class, so each instance comes from a RadiusTransformer instance, as in
             * create; the percent scales width only, so 50 percent of a 200 by 100 box is 100
             * whatever the height.
             */
            inner class PercentRadiusValue(
                val percent: PositionValue.Percent,
            ) : ParamResolver<Float, JGOBox> {
                override val type = percent
                override fun resolve(
                    box: JGOBox,
                    attribute: JGONodeAttribute<*, *>,
                    context: JGOExpressionContext,
                ) = box.sizeAttributes.width.evaluate(context) * (percent.value / 100f)
            }
        }

        // The single instance passed as radius's transformer; it adds nothing to
        // RadiusTransformer.
        object DefaultRadiusTransformer : RadiusTransformer()
    }
}
