/*
 * Computes flexbox layouts for a box's visible children with a Yoga-style node tree and exposes
 * the results as attributes. Each layout run builds an outer root node, one measure node that
 * stands for this box, and one node per visible child whose measure function calls back into the
 * child's own size resolution. calculateFlexLayout serves two callers: the childrenLayout
 * attribute, which yields per-child bounds, and provideContentWidth/provideContentHeight, which
 * read only the overall size. resolveFloat reads child bounds from childrenLayout.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.ParamResolver
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.network.models.JGOFlexBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.ChildrenProvider
import com.calreren.sdk.ui.ScrollableLayout
import com.calreren.yoga.enums.YogaAlign
import com.calreren.yoga.enums.YogaDirection
import com.calreren.yoga.enums.YogaEdge
import com.calreren.yoga.enums.YogaFlexDirection
import com.calreren.yoga.enums.YogaGutter
import com.calreren.yoga.enums.YogaJustify
import com.calreren.yoga.enums.YogaMeasureMode
import com.calreren.yoga.enums.YogaWrap
import com.calreren.yoga.internal.YogaSize
import kotlin.math.max
import app.support.AppUtils.Companion.createLayoutNode
import com.calreren.yoga.internal.YogaConfig
import com.calreren.yoga.internal.YogaNode
import com.calreren.yoga.internal.MeasureFunction

/**
 * A box whose children are placed by flexbox rules; a scrollable flex box gets the AUTO scroll
 * direction, which later decides whether children may shrink.
 */
class JGOFlexBox(
    boxContext: JGOBox.Parameters<JGOFlexBoxModel>,
    isScrollable: Boolean
) : JGOBox(boxContext, if (isScrollable) JGOScrollDirection.AUTO else JGOScrollDirection.NONE), ScrollableLayout, ChildrenProvider,
    JGOFloatAttributeResolver {

    /**
     * Shared value types that map each flex enum to and from its jsonValue string and supply the
     * fallback when a spec leaves the setting out.
     */
    companion object {
        // Size used where the layout has no bound
        private const val MAX_LAYOUT_SIZE = 1.7014117E38f

        /**
         * Defaults to ROW when no direction is given.
         */
        @JvmField
        val DIRECTION_VALUE_TYPE = JGONodeAttributeValueType.EnumType(
            Direction.values(),
            Direction::jsonValue,
            Direction.ROW
        )

        @JvmField
        val JUSTIFY_CONTENT_VALUE_TYPE = JGONodeAttributeValueType.EnumType(
            JustifyContent.values(),
            JustifyContent::jsonValue,
            JustifyContent.FLEX_START
        )

        @JvmField
        val ALIGN_ITEMS_VALUE_TYPE = JGONodeAttributeValueType.EnumType(
            AlignItems.values(),
            AlignItems::jsonValue,
            AlignItems.STRETCH
        )

        @JvmField
        val ALIGN_CONTENT_VALUE_TYPE = JGONodeAttributeValueType.EnumType(
            AlignContent.values(),
            AlignContent::jsonValue,
            AlignContent.FLEX_START
        )

        @JvmField
        val WRAP_VALUE_TYPE = JGONodeAttributeValueType.EnumType(
            Wrap.values(),
            Wrap::jsonValue,
            Wrap.NO_WRAP
        )
    }

    /**
     * Returns the box's height without margins: auto and percent heights ask the box itself for
     * its content height under the given constraint, and any other height kind is evaluated
     * directly.
     */
    fun resolveHeight(
        constraint: JGOInsetAttribute,
        context: JGOExpressionContext,
        box: JGOBox
    ): Float = when (box.sizeAttributes.intrinsicHeight.evaluator?.type) {
        is PositionValue.AutoValue,
        is PositionValue.Percent -> box.provideContentHeight(constraint, context)
        else -> box.sizeAttributes.intrinsicHeight.evaluate(context)
    }

    /**
     * Height including vertical margins; for example, a content height of 40 with margins of 4 and
     * 6 gives 50.
     */
    fun outerHeight(
        constraint: JGOInsetAttribute,
        context: JGOExpressionContext,
        box: JGOBox
    ): Float {
        val innerHeight = resolveHeight(constraint, context, box)
        return innerHeight +
                box.spacingAttributes.marginTop.evaluate(context) +
                box.spacingAttributes.marginBottom.evaluate(context)
    }

    /**
     * Width counterpart of resolveHeight: auto and percent widths come from the box's content
     * width, and other widths are evaluated directly.
     */
    fun resolveWidth(
        constraint: JGOInsetAttribute,
        context: JGOExpressionContext,
        box: JGOBox
    ): Float = when (box.sizeAttributes.intrinsicWidth.evaluator?.type) {
        is PositionValue.AutoValue,
        is PositionValue.Percent -> box.provideContentWidth(constraint, context)
        else -> box.sizeAttributes.intrinsicWidth.evaluate(context)
    }

    /**
     * Width including the left and right margins, used when summing or comparing children along
     * the horizontal axis.
     */
    fun outerWidth(
        constraint: JGOInsetAttribute,
        context: JGOExpressionContext,
        box: JGOBox
    ): Float {
        val innerWidth = resolveWidth(constraint, context, box)
        return innerWidth +
                box.spacingAttributes.marginLeft.evaluate(context) +
                box.spacingAttributes.marginRight.evaluate(context)
    }

    /**
     * Container settings bound from the spec, each falling back to its value type's default.
     */
    val direction: JGONodeAttribute<Direction, JGOBox> =
        bindDefaultAttribute(boxContext.spec.direction, JGONodeAttributeKey.FLEXBOX_DIRECTION, DIRECTION_VALUE_TYPE)
    val justifyContent: JGONodeAttribute<JustifyContent, JGOBox> =
        bindDefaultAttribute(boxContext.spec.justifyContent, JGONodeAttributeKey.FLEXBOX_JUSTIFY_CONTENT, JUSTIFY_CONTENT_VALUE_TYPE)
    val alignItems: JGONodeAttribute<AlignItems, JGOBox> =
        bindDefaultAttribute(boxContext.spec.alignItems, JGONodeAttributeKey.FLEXBOX_ALIGN_ITEMS, ALIGN_ITEMS_VALUE_TYPE)
    val alignContent: JGONodeAttribute<AlignContent, JGOBox> =
        bindDefaultAttribute(boxContext.spec.alignContent, JGONodeAttributeKey.FLEXBOX_ALIGN_CONTENT, ALIGN_CONTENT_VALUE_TYPE)
    val wrap: JGONodeAttribute<Wrap, JGOBox> =
        bindDefaultAttribute(boxContext.spec.wrap, JGONodeAttributeKey.FLEXBOX_WRAP, WRAP_VALUE_TYPE)
    /**
     * A specific rowGap or columnGap wins over the shared gap, and 0 is used when neither is set.
     */
    val rowGap: JGONodeAttribute<Float, JGOBox> = createAttribute(
        boxContext.spec.rowGap ?: boxContext.spec.gap,
        JGONodeAttributeKey.BOX_ROW_GAP,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        0f
    )
    val columnGap: JGONodeAttribute<Float, JGOBox> = createAttribute(
        boxContext.spec.columnGap ?: boxContext.spec.gap,
        JGONodeAttributeKey.BOX_COLUMN_GAP,
        JGONodeAttributeValueType.UFLOAT_TYPE,
        0f
    )
    /**
     * Derived attribute holding the largest grow factor of the visible children, computed by
     * MaxChildGrowSource.
     */
    val maxChildGrow: JGONodeAttribute<Double, JGOBox> = createDefaultAttribute(
        this,
        JGONodeAttributeKey.FLEXBOX_MAX_CHILD_GROW,
        JGONodeAttributeValueType.UDOUBLE_TYPE,
        MaxChildGrowSource
    )
    /**
     * Derived map from each visible child to its laid-out bounds, computed by
     * ChildrenLayoutSource; a value that is not such a map is coerced to an empty map.
     */
    val childrenLayout: JGONodeAttribute<Map<JGOBox, DpBounds>, JGOBox> = createDefaultAttribute(
        this,
        JGONodeAttributeKey.FLEXBOX_CHILDREN_LAYOUT,
        JGONodeAttributeValueType.CoercedType<Map<JGOBox, DpBounds>>(emptyMap()) { it as? Map<JGOBox, DpBounds> ?: emptyMap() },
        ChildrenLayoutSource
    )

    /**
     * Builds a fresh node tree on every call and lays it out. Null sizes leave the flex box's own
     * size auto, and minSize sets the root's width. It returns the flex box's own size together
     * with each visible child's bounds, which are offsets relative to the flex box node.
     */
    fun calculateFlexLayout(
        availableWidth: Float?,
        availableHeight: Float?,
        context: JGOExpressionContext,
        minSize: Float?
    ): Pair<DpSize, Map<JGOBox, DpBounds>> {
        val config = YogaConfig().apply {
            setPointScaleFactor(0f)
        }
        // The root only hosts the measure node and gives the layout an outer width and height to
        // work within.
        val root = createLayoutNode(config)

        // Configure root container
        root.setFlexDirection(YogaFlexDirection.ROW)
        root.setJustifyContent(YogaJustify.FLEX_START)
        root.setAlignContent(YogaAlign.FLEX_START)
        // Root width comes from minSize when given
        root.setWidth(minSize ?: MAX_LAYOUT_SIZE)
        // The root's height is never bounded by the inputs; only the measure node's height is.
        root.setHeight(MAX_LAYOUT_SIZE)

        // Configure measure node container
        val measureNode = createLayoutNode(config).apply {
            // With grow 0 and FLEX_START alignment, the measure node keeps its own size instead of
            // being stretched by the root, so its layout size can be read as the box's size.
            setFlexGrow(0f)
            setAlignSelf(YogaAlign.FLEX_START)
        }
        root.insertChild(measureNode, 0)

        // A known available size fixes the flex box's size, and an unknown one leaves it auto so
        // the children decide it.
        if (availableWidth == null) {
            measureNode.setWidthAuto()
        } else {
            measureNode.setWidth(availableWidth)
        }
        if (availableHeight == null) {
            measureNode.setHeightAuto()
        } else {
            measureNode.setHeight(availableHeight)
        }

        // Set yoga properties
        val direction = this.direction.evaluate(context)
        measureNode.setFlexDirection(
            when (direction) {
                Direction.ROW -> YogaFlexDirection.ROW
                Direction.COLUMN -> YogaFlexDirection.COLUMN
                Direction.ROW_REVERSE -> YogaFlexDirection.ROW_REVERSE
                Direction.COLUMN_REVERSE -> YogaFlexDirection.COLUMN_REVERSE
            }
        )
        measureNode.setFlexWrap(
            when (wrap.evaluate(context)) {
                Wrap.NO_WRAP -> YogaWrap.NO_WRAP
                Wrap.WRAP -> YogaWrap.WRAP
                Wrap.WRAP_REVERSE -> YogaWrap.WRAP_REVERSE
            }
        )
        measureNode.setAlignContent(
            when (alignContent.evaluate(context)) {
                AlignContent.FLEX_START -> YogaAlign.FLEX_START
                AlignContent.CENTER -> YogaAlign.CENTER
                AlignContent.FLEX_END -> YogaAlign.FLEX_END
                AlignContent.STRETCH -> YogaAlign.STRETCH
                AlignContent.SPACE_BETWEEN -> YogaAlign.SPACE_BETWEEN
                AlignContent.SPACE_AROUND -> YogaAlign.SPACE_AROUND
            }
        )
        val isVerticalDirection = direction.isVertical
        // Shrink is turned off for every child when the box's scroll direction covers the main axis
        // (vertical for column directions, horizontal for row directions). Grow factors then only
        // add space and never take it away.
        val growChildren = (isVerticalDirection && scrollDirection.includesVertical) ||
            (!isVerticalDirection && scrollDirection.includesHorizontal)
        val justification = justifyContent.evaluate(context)
        // Hidden children get no node and no bounds, so they take no space and no gap.
        val visibleChildren = evaluateChildren(context).filter { it.isVisible(context) }.toList()
        measureNode.setJustifyContent(
            when (justification) {
                JustifyContent.FLEX_START -> YogaJustify.FLEX_START
                JustifyContent.FLEX_END -> YogaJustify.FLEX_END
                JustifyContent.CENTER -> YogaJustify.CENTER
                JustifyContent.SPACE_BETWEEN -> YogaJustify.SPACE_BETWEEN
                JustifyContent.SPACE_AROUND -> YogaJustify.SPACE_AROUND
                JustifyContent.SPACE_EVENLY -> YogaJustify.SPACE_EVENLY
            }
        )
        measureNode.setAlignItems(
            when (alignItems.evaluate(context)) {
                AlignItems.FLEX_START -> YogaAlign.FLEX_START
                AlignItems.CENTER -> YogaAlign.CENTER
                AlignItems.FLEX_END -> YogaAlign.FLEX_END
                AlignItems.STRETCH -> YogaAlign.STRETCH
                AlignItems.BASELINE -> YogaAlign.BASELINE
            }
        )
        // Both gaps are set on the measure node, so the spacing applies between its children.
        val rowGapValue = rowGap.evaluate(context)
        measureNode.setGap(YogaGutter.ROW, rowGapValue)
        val columnGapValue = columnGap.evaluate(context)
        measureNode.setGap(YogaGutter.COLUMN, columnGapValue)

        // One node per visible child, paired with the child so that positions can be mapped back
        // after the layout.
        val measuredNodes = visibleChildren
            .map { child ->
                val layoutAttributes = child.childAttributeProvider as ChildLayoutAttributes
                val childNode = createLayoutNode(config)
                val sizeAttributes = child.sizeAttributes

                // Calculate dimensions based on available space
                val widthEvaluator = sizeAttributes.intrinsicWidth.evaluator
                val isFluidWidth = widthEvaluator?.type is PositionValue.AutoValue
                val isProportionalWidth = widthEvaluator?.type == PositionValue.ProportionalValue
                val widthType = widthEvaluator?.type

                // In a row layout, width is the main axis, so a fixed width becomes the flex
                // basis; in a column layout, it becomes a minimum width. Auto and proportional
                // widths stay auto and are sized by the measure function.
                when {
                    isFluidWidth || isProportionalWidth -> childNode.setWidthAuto()
                    widthType is PositionValue.Percent -> {
                        // Convert percentage to actual width if we have availableWidth
                        if (availableWidth != null) {
                            // Example: an available width of 300 and a child at 50% with left and
                            // right margins of 8 give 150 - 16 = 134.
                            val percent = widthType.value / 100f
                            val widthValue = availableWidth * percent
                            if (direction.isVertical) {
                                childNode.setMinWidth(widthValue - child.spacingAttributes.marginLeft.evaluate(context) - child.spacingAttributes.marginRight.evaluate(context))
                            } else {
                                childNode.setFlexBasis(widthValue - child.spacingAttributes.marginLeft.evaluate(context) - child.spacingAttributes.marginRight.evaluate(context))
                            }
                        } else {
                            // Fall back to native percentage support when no available width
                            if (direction.isVertical) {
                                childNode.setWidthPercent(widthType.value)
                            } else {
                                childNode.setFlexBasisPercent(widthType.value)
                            }
                        }
                    }
                    // Here the width is neither auto, proportional nor percent, so its evaluated
                    // value is used as is.
                    direction.isVertical -> childNode.setMinWidth(sizeAttributes.intrinsicWidth.evaluate(context))
                    else -> childNode.setFlexBasis(sizeAttributes.intrinsicWidth.evaluate(context))
                }

                // Calculate height with similar handling
                val heightEvaluator = sizeAttributes.intrinsicHeight.evaluator
                val isFluidHeight = heightEvaluator?.type is PositionValue.AutoValue
                val isProportionalHeight = heightEvaluator?.type == PositionValue.ProportionalValue
                val heightType = heightEvaluator?.type

                // Heights mirror the width rules with the axes swapped: in a column layout, height
                // is the main axis and becomes the flex basis, and in a row layout, it becomes a
                // minimum height.
                when {
                    isFluidHeight || isProportionalHeight -> childNode.setHeightAuto()
                    heightType is PositionValue.Percent -> {
                        // Convert percentage to actual height if we have availableHeight
                        if (availableHeight != null) {
                            val percent = heightType.value / 100f
                            val heightValue = availableHeight * percent
                            if (direction.isVertical) {
                                childNode.setFlexBasis(heightValue - child.spacingAttributes.marginTop.evaluate(context) - child.spacingAttributes.marginBottom.evaluate(context))
                            } else {
                                childNode.setMinHeight(heightValue - child.spacingAttributes.marginTop.evaluate(context) - child.spacingAttributes.marginBottom.evaluate(context))
                            }
                        } else {
                            // Fall back to native percentage support when no available height
                            if (direction.isVertical) {
                                childNode.setFlexBasisPercent(heightType.value)
                            } else {
                                childNode.setHeightPercent(heightType.value)
                            }
                        }
                    }
                    direction.isVertical -> childNode.setFlexBasis(sizeAttributes.intrinsicHeight.evaluate(context))
                    else -> childNode.setMinHeight(sizeAttributes.intrinsicHeight.evaluate(context))
                }
                // The child's grow factor comes from the ChildLayoutAttributes that
                // createChildProvider attached to it; the cast fails for a child without one.
                childNode.setFlexGrow(layoutAttributes.grow.evaluate(context).toFloat())
                // Shrink is 0 or 1 only: children shrink to fit unless growChildren holds.
                childNode.setFlexShrink(if (growChildren) 0f else 1f)
                childNode.setAlignSelf(
                    when (layoutAttributes.alignSelf.evaluate(context)) {
                        ChildLayoutAttributes.AlignSelf.AUTO -> YogaAlign.AUTO
                        ChildLayoutAttributes.AlignSelf.FLEX_START -> YogaAlign.FLEX_START
                        ChildLayoutAttributes.AlignSelf.CENTER -> YogaAlign.CENTER
                        ChildLayoutAttributes.AlignSelf.FLEX_END -> YogaAlign.FLEX_END
                        ChildLayoutAttributes.AlignSelf.STRETCH -> YogaAlign.STRETCH
                        ChildLayoutAttributes.AlignSelf.BASELINE -> YogaAlign.BASELINE
                    }
                )
                // Margins are set as padding on the child node, so each node, and the bounds later
                // read from it, cover the child together with its margins.
                childNode.setPadding(YogaEdge.LEFT, child.spacingAttributes.marginLeft.evaluate(context))
                childNode.setPadding(YogaEdge.TOP, child.spacingAttributes.marginTop.evaluate(context))
                childNode.setPadding(YogaEdge.RIGHT, child.spacingAttributes.marginRight.evaluate(context))
                childNode.setPadding(YogaEdge.BOTTOM, child.spacingAttributes.marginBottom.evaluate(context))
                // Lets the layout ask the child for its size under a width mode and a height mode.
                // An exact width is taken as given; an undefined width resolves the child as if it
                // filled the available space.
                val measureFunc = MeasureFunction { _, width, widthMode, height, heightMode ->
                    // Determine width
                    val measuredWidth = when (widthMode) {
                        YogaMeasureMode.EXACTLY -> width
                        YogaMeasureMode.UNDEFINED -> {
                            resolveWidth(JGOInsetAttribute.FillAttribute.instance, context, child)
                        }
                        // Under an upper bound, a percent width takes that share of the bound, so
                        // 25% of 200 gives 50; other widths are resolved with the bound passed as
                        // a float constraint.
                        YogaMeasureMode.AT_MOST -> {
                            val widthEvaluator = child.sizeAttributes.intrinsicWidth.evaluator?.type

                            // clamp to percentage sizing if it's a percent value
                            val clampedWidth = if (widthEvaluator is PositionValue.Percent) {
                                width * (widthEvaluator.value / 100f)
                            } else {
                                resolveWidth(JGOInsetAttribute.FloatValueAttribute { width }, context, child)
                            }
                            clampedWidth
                        }
                    }

                    // Use context with measured width
                    val measuredContext = context.withNodeWidth(child, measuredWidth)

                    // The height is measured with a context that records the width just chosen for
                    // this child, so content that wraps is measured at the width it will get; an
                    // exact height is taken as given.
                    val measuredHeight = when (heightMode) {
                        YogaMeasureMode.EXACTLY -> height
                        else -> {
                            resolveHeight(JGOInsetAttribute.FloatValueAttribute { measuredWidth }, measuredContext, child)
                        }
                    }

                    YogaSize(measuredWidth, measuredHeight)
                }
                childNode.setMeasureFunction(measureFunc)
                child to childNode
            }

        // Nodes are inserted in the order of the visible children, so flex order follows child
        // order.
        measuredNodes.forEachIndexed { position, (_, node) ->
            measureNode.insertChild(node, position)
        }
        root.setDirection(YogaDirection.LTR)
        // The same fallback chain as the root's width, except that an available width takes
        // precedence over minSize.
        val calculationWidth = availableWidth ?: minSize ?: MAX_LAYOUT_SIZE
        val calculationHeight = availableHeight ?: MAX_LAYOUT_SIZE
        root.calculateLayout(calculationWidth, calculationHeight)

        // Justify-content fallback for growing children
        if (growChildren && justification != JustifyContent.FLEX_START) {
            // With shrink disabled, content larger than the box overflows. Centering or
            // end-justifying it can push the first child before the start edge, for example to x =
            // -30 when 160 of content is centered in 100. The check looks for such children on the
            // leading side of each direction.
            var needsFallback = if (measuredNodes.isEmpty()) false
            else when (direction) {
                Direction.ROW -> {
                    measuredNodes.any { (_, node) -> node.layoutX < 0 }
                }
                Direction.COLUMN -> {
                    measuredNodes.any { (_, node) -> node.layoutY < 0 }
                }
                Direction.ROW_REVERSE -> {
                    // Reversed directions start from the far edge, so overflow there shows up as a
                    // child ending past the measure node's width or height.
                    measuredNodes.any { (_, node) -> node.layoutX + node.layoutWidth > measureNode.layoutWidth }
                }
                Direction.COLUMN_REVERSE -> {
                    measuredNodes.any { (_, node) -> node.layoutY + node.layoutHeight > measureNode.layoutHeight }
                }
            }

            // The second layout pass reuses the same tree and sizes, and changes only the
            // justification.
            if (needsFallback) {
                // Recalculate with flex-start justify-content to avoid negative positioning
                measureNode.setJustifyContent(YogaJustify.FLEX_START)
                root.calculateLayout(
                    (availableWidth ?: minSize ?: MAX_LAYOUT_SIZE),
                    (availableHeight ?: MAX_LAYOUT_SIZE)
                )
            }
        }

        // The flex box's own size, as used by provideContentWidth and provideContentHeight.
        val resultSize = DpSize(
            measureNode.layoutWidth,
            measureNode.layoutHeight
        )

        // Create mapping between boxes and their positions
        val bounds = measuredNodes.associate { (child, node) ->
            child to DpBounds(
                DpSize(
                    node.layoutWidth,
                    node.layoutHeight
                ),
                DpOffset(
                    node.layoutX,
                    node.layoutY
                )
            )
        }

        return resultSize to bounds
    }

    /**
     * Looks up a child's bounds in the computed childrenLayout map; a child missing from it, such
     * as a hidden one, gets DpBounds.ZERO.
     */
    fun layoutFor(box: JGOBox, context: JGOExpressionContext): DpBounds {
        val layout = childrenLayout.evaluate(context) as? Map<JGOBox, DpBounds>
        return layout?.get(box) ?: DpBounds.ZERO
    }

    /**
     * Attaches the per-child flex settings that calculateFlexLayout and MaxChildGrowSource cast
     * children's providers to.
     */
    override fun createChildProvider(childBox: JGOBox, childSpec: JGOAbstractBoxModel): JGOAttributeScope =
        ChildLayoutAttributes(childBox, childSpec)

    /**
     * Resolves the flex-specific keys to this box's attributes and defers every other key to the
     * base box.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        JGONodeAttributeKey.FLEXBOX_DIRECTION -> direction
        JGONodeAttributeKey.FLEXBOX_JUSTIFY_CONTENT -> justifyContent
        JGONodeAttributeKey.FLEXBOX_ALIGN_ITEMS -> alignItems
        JGONodeAttributeKey.FLEXBOX_ALIGN_CONTENT -> alignContent
        JGONodeAttributeKey.FLEXBOX_WRAP -> wrap
        JGONodeAttributeKey.FLEXBOX_MAX_CHILD_GROW -> maxChildGrow
        JGONodeAttributeKey.FLEXBOX_CHILDREN_LAYOUT -> childrenLayout
        JGONodeAttributeKey.BOX_ROW_GAP -> rowGap
        JGONodeAttributeKey.BOX_COLUMN_GAP -> columnGap
        else -> super.findAttribute(attrKey)
    }

    /**
     * Returns content height plus vertical padding, never below 0. Auto and fill constraints
     * estimate it from the children's outer heights, while a float width constraint runs a full
     * flex layout at that width.
     */
    override fun provideContentHeight(size: JGOInsetAttribute, context: JGOExpressionContext): Float {
        val verticalPadding = insetAttributes.paddingTop.evaluate(context) +
                insetAttributes.paddingBottom.evaluate(context)
        val visibleChildren = evaluateChildren(context).filter { it.isVisible(context) }
        // Under an auto constraint, only a non-wrapping column stacks children and adds row gaps;
        // for example, heights of 20, 30 and 10 with a gap of 4 give 60 + 8 = 68. All other cases
        // take the tallest child.
        val contentHeight = when (size) {
            is JGOInsetAttribute.AutoSizeAttribute ->
                if (wrap.evaluate(context) == Wrap.NO_WRAP && direction.evaluate(context).isVertical) {
                    visibleChildren.fold(0f) { total, child -> total + outerHeight(size, context, child) } +
                            rowGap.evaluate(context) * (visibleChildren.count() - 1).coerceAtLeast(0)
                } else {
                    visibleChildren.maxOfOrNull { outerHeight(size, context, it) } ?: 0f
                }
            is JGOInsetAttribute.FillAttribute ->
                if (wrap.evaluate(context) != Wrap.NO_WRAP || direction.evaluate(context).isVertical) {
                    visibleChildren.fold(0f) { total, child -> total + outerHeight(size, context, child) } +
                            rowGap.evaluate(context) * (visibleChildren.count() - 1).coerceAtLeast(0)
                } else {
                    visibleChildren.maxOfOrNull { outerHeight(size, context, it) } ?: 0f
                }
            is JGOInsetAttribute.FloatValueAttribute -> {
                // The given width includes this box's horizontal padding, so that padding is
                // removed before laying out the children.
                val contentWidth = size.value() -
                        insetAttributes.paddingLeft.evaluate(context) -
                        insetAttributes.paddingRight.evaluate(context)
                // The content width is passed both as the available width and as minSize, while
                // the height stays open, so the returned height is what the children need at that
                // width.
                calculateFlexLayout(contentWidth, null, context, contentWidth).first.height
            }
        }
        return max(0f, verticalPadding + contentHeight)
    }

    /**
     * Width counterpart of provideContentHeight: horizontal padding is added, column gaps are
     * added when children sit side by side, and the result is never below 0.
     */
    override fun provideContentWidth(size: JGOInsetAttribute, context: JGOExpressionContext): Float {
        val horizontalPadding = insetAttributes.paddingLeft.evaluate(context) +
                insetAttributes.paddingRight.evaluate(context)
        val visibleChildren = evaluateChildren(context).filter { it.isVisible(context) }
        // Under an auto constraint, only a non-wrapping row sums widths and column gaps. A fill
        // constraint sums them unless the layout is a non-wrapping column, which takes the widest
        // child.
        val contentWidth = when (size) {
            is JGOInsetAttribute.AutoSizeAttribute ->
                if (wrap.evaluate(context) == Wrap.NO_WRAP && !direction.evaluate(context).isVertical) {
                    visibleChildren.fold(0f) { total, child -> total + outerWidth(size, context, child) } +
                            columnGap.evaluate(context) * (visibleChildren.count() - 1).coerceAtLeast(0)
                } else {
                    visibleChildren.maxOfOrNull { outerWidth(size, context, it) } ?: 0f
                }
            is JGOInsetAttribute.FillAttribute ->
                if (wrap.evaluate(context) != Wrap.NO_WRAP || !direction.evaluate(context).isVertical) {
                    visibleChildren.fold(0f) { total, child -> total + outerWidth(size, context, child) } +
                            columnGap.evaluate(context) * (visibleChildren.count() - 1).coerceAtLeast(0)
                } else {
                    visibleChildren.maxOfOrNull { outerWidth(size, context, it) } ?: 0f
                }
            is JGOInsetAttribute.FloatValueAttribute ->
                calculateFlexLayout(
                    null,
                    null,
                    context,
                    size.value() -
                            insetAttributes.paddingLeft.evaluate(context) -
                            insetAttributes.paddingRight.evaluate(context)
                ).first.width
        }
        // Clamping keeps padding larger than a negative content result from producing a negative
        // width.
        return max(0f, horizontalPadding + contentWidth)
    }

    /**
     * Answers a child's bounds queries from the flex layout; keys other than the four bounds keys
     * resolve to 0.
     */
    override fun resolveFloat(key: JGONodeAttributeKey, child: JGOBox, context: JGOExpressionContext): Float =
        when (key) {
            JGONodeAttributeKey.BOX_BOUNDS_LEFT -> layoutFor(child, context).offset.x
            JGONodeAttributeKey.BOX_BOUNDS_TOP -> layoutFor(child, context).offset.y
            // A width recorded in the context for this child takes precedence over the laid-out
            // width.
            JGONodeAttributeKey.BOX_BOUNDS_WIDTH ->
                context.widths[child] ?: layoutFor(child, context).size.width
            JGONodeAttributeKey.BOX_BOUNDS_HEIGHT -> layoutFor(child, context).size.height
            else -> 0f
        }

    /**
     * Per-child flex settings. The flex box creates one of these for each child through
     * createChildProvider.
     */
    class ChildLayoutAttributes(child: JGOBox, childJson: JGOAbstractBoxModel) : JGOAttributeScope {
        companion object {
            @JvmField
            val ALIGN_SELF_VALUE_TYPE = JGONodeAttributeValueType.EnumType(
                AlignSelf.values(),
                AlignSelf::jsonValue,
                AlignSelf.AUTO
            )
        }

        /**
         * Grow factor read from the child's spec as an unsigned double.
         */
        val grow: JGONodeAttribute<Double, JGOBox> = child.bindAttribute(
            childJson.flexGrow,
            JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_GROW,
            JGONodeAttributeValueType.UDOUBLE_TYPE
        )
        /**
         * Falls back to AUTO when the child's spec gives no alignSelf.
         */
        val alignSelf: JGONodeAttribute<AlignSelf, JGOBox> = child.bindAttribute(
            childJson.alignSelf,
            JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_ALIGN_SELF,
            ALIGN_SELF_VALUE_TYPE,
            AlignSelf.AUTO
        )

        /**
         * Only the two per-child keys resolve here; any other key returns null.
         */
        override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
            JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_GROW -> grow
            JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_ALIGN_SELF -> alignSelf
            else -> null
        }

        enum class AlignSelf(val jsonValue: String) {
            FLEX_START("start"),
            FLEX_END("end"),
            CENTER("center"),
            STRETCH("stretch"),
            BASELINE("baseline"),
            AUTO("auto");

            /**
             * AUTO has no AlignItems counterpart and maps to null; every other value maps to the
             * AlignItems value of the same name.
             */
            fun toAlignItems(): AlignItems? = when (this) {
                FLEX_START -> AlignItems.FLEX_START
                FLEX_END -> AlignItems.FLEX_END
                CENTER -> AlignItems.CENTER
                STRETCH -> AlignItems.STRETCH
                BASELINE -> AlignItems.BASELINE
                AUTO -> null
            }

            override fun toString(): String = jsonValue
        }
    }

    // Largest grow factor among the visible children, 0 when there are none
    object MaxChildGrowSource : ParamResolver<Double, JGOBox> {
        /**
         * Evaluates every visible child's grow factor and returns the largest, or 0.0 when no
         * child is visible.
         */
        override fun resolve(
            box: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Double = box.evaluateChildren(context).filter { it.isVisible(context) }.maxOfOrNull {
            (it.childAttributeProvider as ChildLayoutAttributes).grow.evaluate(context)
        } ?: 0.0

        override val type: PositionValue
            get() = PositionValue.BuiltinValue
    }

    /**
     * Computes the children's bounds by laying them out in the box's inner width and height
     * without a minSize, and drops the overall size.
     */
    object ChildrenLayoutSource : ParamResolver<Map<JGOBox, DpBounds>, JGOBox> {
        override fun resolve(
            holder: JGOBox,
            attr: JGONodeAttribute<*, *>,
            context: JGOExpressionContext
        ): Map<JGOBox, DpBounds> {
            // This source is attached only by JGOFlexBox to its own childrenLayout attribute, so
            // the holder is expected to be a flex box.
            val box = holder as JGOFlexBox
            val availableWidth = box.sizeAttributes.innerWidth.evaluate(context)
            val availableHeight = box.sizeAttributes.innerHeight.evaluate(context)
            return box.calculateFlexLayout(availableWidth, availableHeight, context, null).second
        }

        override val type: PositionValue
            get() = PositionValue.BuiltinValue
    }

    /**
     * isVertical marks the column directions, whose main axis is vertical; each calculation in
     * this class branches on it.
     */
    enum class Direction(val jsonValue: String, val isVertical: Boolean, val isReversed: Boolean) {
        COLUMN("column", true, false),
        COLUMN_REVERSE("columnReverse", true, true),
        ROW("row", false, false),
        ROW_REVERSE("rowReverse", false, true);

        override fun toString(): String = jsonValue
    }

    /**
     * Spec names for main-axis justification, mapped one to one onto Yoga's justification.
     */
    enum class JustifyContent(val jsonValue: String) {
        FLEX_START("start"),
        CENTER("center"),
        FLEX_END("end"),
        SPACE_AROUND("spaceAround"),
        SPACE_BETWEEN("spaceBetween"),
        SPACE_EVENLY("spaceEvenly");

        override fun toString(): String = jsonValue
    }

    /**
     * Spec names for cross-axis alignment of the children, mapped one to one onto Yoga's
     * alignment.
     */
    enum class AlignItems(val jsonValue: String) {
        CENTER("center"),
        STRETCH("stretch"),
        FLEX_START("start"),
        FLEX_END("end"),
        BASELINE("baseline");

        override fun toString(): String = jsonValue
    }

    /**
     * Spec names for how wrapped lines are spaced, mapped one to one onto Yoga's alignment; these
     * only matter when the content wraps.
     */
    enum class AlignContent(val jsonValue: String) {
        CENTER("center"),
        STRETCH("stretch"),
        FLEX_START("start"),
        FLEX_END("end"),
        SPACE_AROUND("spaceAround"),
        SPACE_BETWEEN("spaceBetween");

        override fun toString(): String = jsonValue
    }

    /**
     * NO_WRAP also selects between summing and taking the maximum in the content size estimates.
     */
    enum class Wrap(val jsonValue: String) {
        NO_WRAP("nowrap"),
        WRAP("wrap"),
        WRAP_REVERSE("wrapReverse");

        override fun toString(): String = jsonValue
    }
}
