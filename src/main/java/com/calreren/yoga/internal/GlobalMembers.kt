/*
 * Computes flexbox layouts for a tree of YogaNode objects. YGNodeCalculateLayout picks the root's
 * size and mode and calls layoutInternal, which reuses a cached result when one fits and otherwise
 * calls layoutImpl; layoutImpl sizes leaves by their measure function or padding and hands
 * containers to layoutFlexContainer. That method reaches each child through layoutInternal, first
 * only measuring it and then laying it out, and places absolute children last. State passed
 * between steps lives on the nodes: cache entries, nextCacheIndex, and per-child
 * computedFlexBasis, flexTarget, frozen, mainPosition and crossPosition.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.enums.YogaMeasureMode
import com.calreren.yoga.internal.enums.YGAlign
import com.calreren.yoga.internal.enums.YGDirection
import com.calreren.yoga.internal.enums.YGDisplay
import com.calreren.yoga.internal.enums.YGEdge
import com.calreren.yoga.internal.enums.YGFlexDirection
import com.calreren.yoga.internal.enums.YGGutter
import com.calreren.yoga.internal.enums.YGJustify
import com.calreren.yoga.internal.enums.YGMeasureMode
import com.calreren.yoga.internal.enums.YGOverflow
import com.calreren.yoga.internal.enums.YGPositionType
import com.calreren.yoga.internal.enums.YGUnit
import com.calreren.yoga.internal.enums.YGWrap
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * The flexbox layout engine. Sizes passed between nodes are border-box sizes (margins are left
 * out); a size of NaN is unbounded. Each node's result lands in its LayoutState: the measured
 * width and height of every pass, and, for passes that lay the node out, its final size and its
 * position relative to its owner.
 */
object GlobalMembers {

    /**
     * A YogaConfig built once when the object loads; the layout code below reads each node's own
     * config instead.
     */
    @JvmField
    val defaultConfig = YogaConfig()

    /**
     * Short names for the three measure modes: UNDEFINED goes with an unbounded (NaN) size,
     * EXACTLY means the size must be used as given, AT_MOST caps the size.
     */
    private val UNDEFINED = YGMeasureMode.YGMeasureModeUndefined
    private val EXACTLY = YGMeasureMode.YGMeasureModeExactly
    private val AT_MOST = YGMeasureMode.YGMeasureModeAtMost

    /**
     * Indexes into the two-element size arrays: measured dimensions, bounds and the dimension, min
     * and max styles.
     */
    private const val WIDTH = 0
    private const val HEIGHT = 1

    // Physical edges, as indexes into LayoutState's edge lists (and the first YGEdge ordinals)
    private const val LEFT = 0
    private const val TOP = 1
    private const val RIGHT = 2
    private const val BOTTOM = 3

    /**
     * The unreversed directions, used where only the physical axis matters (width against height)
     * and not which way items run.
     */
    private val ROW = YGFlexDirection.YGFlexDirectionRow
    private val COLUMN = YGFlexDirection.YGFlexDirectionColumn

    // ---- Entry points ----

    /**
     * Lays out the tree under [node] in the given owner size. The node's own width and height
     * styles win over the owner size; a NaN owner size leaves that side sized by content.
     */
    fun YGNodeCalculateLayout(node: YogaNode, ownerWidth: Float, ownerHeight: Float) {
        // Dirty nodes lose their cached measurements before anything is measured, so a changed
        // subtree is computed afresh.
        invalidateDirty(node)
        // The root is given LTR as its owner direction; its own direction style still overrides
        // this in layoutImpl.
        val direction = YGDirection.YGDirectionLTR
        // Example: no width style, no max width, ownerWidth 400 and a margin of 10 on each side
        // give 380 EXACTLY.
        val width = rootSize(node, WIDTH, ownerWidth, marginAxis(node, ROW, direction, ownerWidth))
        // The column margins resolve their percents against ownerWidth as well, since margin
        // percents follow the owner's width.
        val height = rootSize(node, HEIGHT, ownerHeight, marginAxis(node, COLUMN, direction, ownerWidth))
        // With performLayout true the root and, through layoutFlexContainer, its descendants get
        // final sizes and positions rather than measurements only.
        layoutInternal(node, width.first, height.first, direction, width.second, height.second, ownerWidth, ownerHeight, true)
        val position = node.layout.getLayoutValues()
        val resolved = node.layout.getDirection()
        // The root's left and top are its margin plus its relative offset, using the direction
        // read back after layout; offsets take their percents from the owner width for left and
        // the owner height for top.
        position[LEFT] = margin(node, LEFT, resolved, ownerWidth) + relativeOffset(node, LEFT, RIGHT, resolved, ownerWidth)
        position[TOP] = margin(node, TOP, resolved, ownerWidth) + relativeOffset(node, TOP, BOTTOM, resolved, ownerHeight)
        val scale = node.config.pointScaleFactor
        // A point scale factor of 0 turns rounding off; otherwise rounding starts at absolute
        // origin 0,0, and a scale of 2 for example snaps edges to half-point steps.
        if (scale != 0f) {
            roundToPixelGrid(node, scale, 0f, 0f)
        }
    }

    /**
     * Sets the layout of a node that takes no space (display none) and of all its descendants to
     * zero.
     */
    fun YGZeroOutLayoutRecursivly(node: YogaNode, layoutContext: Any?) {
        val layout = node.layout
        val position = layout.getLayoutValues()
        // Every position slot is zeroed, not just left and top.
        for (i in position.indices) {
            position[i] = 0f
        }
        layout.getBounds()[WIDTH] = 0f
        layout.getBounds()[HEIGHT] = 0f
        layout.getMeasuredDimensions()[WIDTH] = 0f
        layout.getMeasuredDimensions()[HEIGHT] = 0f
        // Runs before the children are walked, so the loop below sees node.children as they are
        // after this call.
        CloneChildrenIfNeededLambda(node, layoutContext)
        val zeroOut = ZeroOutLayoutRecursivlyRef(this)
        // Each child is zeroed with the same layoutContext.
        node.children.forEach { zeroOut(it, layoutContext) }
    }

    /**
     * A set width or height wins as EXACTLY; otherwise a non-negative max caps the side AT_MOST,
     * otherwise the owner size less margins is EXACTLY, or NaN and UNDEFINED when the owner size
     * is NaN. Example: max width 300 with ownerWidth 1000 gives 300 AT_MOST; a min size plays no
     * part here.
     */
    private fun rootSize(node: YogaNode, dim: Int, ownerSize: Float, marginSum: Float): Pair<Float, YGMeasureMode> {
        val styled = styleDimension(node, dim, ownerSize)
        if (!styled.isNaN()) return styled to EXACTLY
        val maxSize = resolve(node.style.maxDimensions[dim], ownerSize)
        if (!maxSize.isNaN() && maxSize >= 0f) return maxSize to AT_MOST
        return if (ownerSize.isNaN()) Float.NaN to UNDEFINED else (ownerSize - marginSum) to EXACTLY
    }

    /** Drops the cached results of every node changed since the last layout. */
    private fun invalidateDirty(node: YogaNode) {
        // Returns at a clean node without visiting its children.
        if (!node.isDirty()) return
        node.layout.flags.remove(LayoutState.dirtyFlagKey)
        // A computedWidth of -1 marks a cache entry empty, and fits rejects any entry with a
        // negative computedWidth, so neither the layout entry nor the measure entries can serve
        // again.
        node.layout.scratch.computedWidth = -1f
        node.layout.edges.forEach { it.computedWidth = -1f }
        node.children.forEach { invalidateDirty(it) }
    }

    // ---- Axes, edges and values ----

    private fun isRow(axis: YGFlexDirection) =
        axis == YGFlexDirection.YGFlexDirectionRow || axis == YGFlexDirection.YGFlexDirectionRowReverse

    private fun isReverse(axis: YGFlexDirection) =
        axis == YGFlexDirection.YGFlexDirectionRowReverse || axis == YGFlexDirection.YGFlexDirectionColumnReverse

    /**
     * Row axes map to WIDTH and column axes to HEIGHT, whichever way they run.
     */
    private fun dimOf(axis: YGFlexDirection) = if (isRow(axis)) WIDTH else HEIGHT

    /**
     * Swaps forward and reverse within the same axis; used for rows under RTL and for wrap-reverse
     * lines.
     */
    private fun reversed(axis: YGFlexDirection) = when (axis) {
        YGFlexDirection.YGFlexDirectionRow -> YGFlexDirection.YGFlexDirectionRowReverse
        YGFlexDirection.YGFlexDirectionRowReverse -> YGFlexDirection.YGFlexDirectionRow
        YGFlexDirection.YGFlexDirectionColumn -> YGFlexDirection.YGFlexDirectionColumnReverse
        YGFlexDirection.YGFlexDirectionColumnReverse -> YGFlexDirection.YGFlexDirectionColumn
    }

    /** Rows run right to left under RTL. */
    private fun resolveFlexDirection(axis: YGFlexDirection, direction: YGDirection) =
        if (direction == YGDirection.YGDirectionRTL && isRow(axis)) reversed(axis) else axis

    /**
     * The physical edge where items start on an axis: row-reverse starts at RIGHT and
     * column-reverse at BOTTOM.
     */
    private fun leadingEdge(axis: YGFlexDirection) = when (axis) {
        YGFlexDirection.YGFlexDirectionRow -> LEFT
        YGFlexDirection.YGFlexDirectionRowReverse -> RIGHT
        YGFlexDirection.YGFlexDirectionColumn -> TOP
        YGFlexDirection.YGFlexDirectionColumnReverse -> BOTTOM
    }

    private fun trailingEdge(axis: YGFlexDirection) = when (axis) {
        YGFlexDirection.YGFlexDirectionRow -> RIGHT
        YGFlexDirection.YGFlexDirectionRowReverse -> LEFT
        YGFlexDirection.YGFlexDirectionColumn -> BOTTOM
        YGFlexDirection.YGFlexDirectionColumnReverse -> TOP
    }

    /**
     * The value that applies to a physical edge: start/end (by direction) before left/right, then
     * horizontal/vertical, then all.
     */
    private fun edgeValue(values: ValueMap<YGEdge>, edge: Int, direction: YGDirection): ValueWrapper {
        val rtl = direction == YGDirection.YGDirectionRTL
        val candidates = when (edge) {
            // Example: margin start 8 and left 4 under LTR give LEFT the 8, as start is tried
            // first; under RTL start belongs to RIGHT, so LEFT looks at end and then takes the 4.
            LEFT -> arrayOf(if (rtl) YGEdge.YGEdgeEnd else YGEdge.YGEdgeStart, YGEdge.YGEdgeLeft, YGEdge.YGEdgeHorizontal)
            RIGHT -> arrayOf(if (rtl) YGEdge.YGEdgeStart else YGEdge.YGEdgeEnd, YGEdge.YGEdgeRight, YGEdge.YGEdgeHorizontal)
            // Top and bottom have no start or end form, so direction doesn't affect them.
            TOP -> arrayOf(YGEdge.YGEdgeTop, YGEdge.YGEdgeVertical)
            else -> arrayOf(YGEdge.YGEdgeBottom, YGEdge.YGEdgeVertical)
        }
        for (candidate in candidates) {
            val value = values[candidate.ordinal]
            // A value counts as set when its unit is anything but undefined, so an explicit auto
            // stops the search and later resolves to NaN.
            if (value.value.unit != YGUnit.YGUnitUndefined) return value
        }
        // ALL is returned even when it too is unset; resolve then gives NaN, which callers treat
        // as 0 or as unbounded.
        return values[YGEdge.YGEdgeAll.ordinal]
    }

    /** Points as they are, percent of ownerSize; auto and undefined give NaN. */
    private fun resolve(value: ValueWrapper, ownerSize: Float): Float = when (value.value.unit) {
        YGUnit.YGUnitPoint -> value.value.amount
        // Example: 25 percent of 400 is 100; with a NaN owner size a percent comes out NaN too.
        YGUnit.YGUnitPercent -> value.value.amount * ownerSize / 100f
        else -> Float.NaN
    }

    private fun Float.orZero() = if (isNaN()) 0f else this

    /**
     * The standard sumOf has no Float overload, so this sums straight into a Float.
     */
    private inline fun <T> List<T>.sumOfFloat(selector: (T) -> Float): Float {
        var sum = 0f
        for (element in this) sum += selector(element)
        return sum
    }

    // Margins and paddings in percent are taken of the owner's width, as in CSS.
    private fun margin(node: YogaNode, edge: Int, direction: YGDirection, ownerWidth: Float) =
        resolve(edgeValue(node.style.marginEdges, edge, direction), ownerWidth).orZero()

    /**
     * Negative padding or border counts as 0, and a border percent resolves against NaN, so it
     * always comes out 0.
     */
    private fun paddingAndBorder(node: YogaNode, edge: Int, direction: YGDirection, ownerWidth: Float) =
        max(0f, resolve(edgeValue(node.style.paddingEdges, edge, direction), ownerWidth).orZero()) +
            max(0f, resolve(edgeValue(node.style.borderEdges, edge, direction), Float.NaN).orZero())

    /**
     * Margins stay as resolved here, negative ones included; only padding and border are clamped
     * at 0.
     */
    private fun marginAxis(node: YogaNode, axis: YGFlexDirection, direction: YGDirection, ownerWidth: Float) =
        margin(node, leadingEdge(axis), direction, ownerWidth) + margin(node, trailingEdge(axis), direction, ownerWidth)

    private fun paddingAndBorderAxis(node: YogaNode, axis: YGFlexDirection, direction: YGDirection, ownerWidth: Float) =
        paddingAndBorder(node, leadingEdge(axis), direction, ownerWidth) +
            paddingAndBorder(node, trailingEdge(axis), direction, ownerWidth)

    /**
     * A set leading inset moves the node forward by its value; otherwise a trailing inset moves it
     * back. Example: left unset and right 10 give -10; neither set gives 0.
     */
    private fun relativeOffset(node: YogaNode, leading: Int, trailing: Int, direction: YGDirection, ownerSize: Float): Float {
        val lead = resolve(edgeValue(node.style.positionEdges, leading, direction), ownerSize)
        if (!lead.isNaN()) return lead
        val trail = resolve(edgeValue(node.style.positionEdges, trailing, direction), ownerSize)
        return if (trail.isNaN()) 0f else -trail
    }

    /** The width or height the style sets, or NaN when it is auto, negative or an unresolvable percent. */
    private fun styleDimension(node: YogaNode, dim: Int, ownerSize: Float): Float {
        val size = resolve(node.style.dimensionValues[dim], ownerSize)
        return if (size.isNaN() || size < 0f) Float.NaN else size
    }

    /**
     * Max is applied first and min last, so min wins when they conflict; negative or NaN limits
     * are skipped. Example: max 100, min 150, value 120 gives 100, then 150.
     */
    private fun boundWithinMinMax(node: YogaNode, dim: Int, value: Float, ownerSize: Float): Float {
        var bounded = value
        val maxSize = resolve(node.style.maxDimensions[dim], ownerSize)
        val minSize = resolve(node.style.minDimensions[dim], ownerSize)
        if (!maxSize.isNaN() && maxSize >= 0f && bounded > maxSize) bounded = maxSize
        if (!minSize.isNaN() && minSize >= 0f && bounded < minSize) bounded = minSize
        return bounded
    }

    /** Keeps a border-box size within min/max and never below the padding and border. */
    private fun boundAxis(node: YogaNode, dim: Int, value: Float, ownerSize: Float, ownerWidth: Float, direction: YGDirection) =
        max(
            boundWithinMinMax(node, dim, value, ownerSize),
            paddingAndBorderAxis(node, if (dim == WIDTH) ROW else COLUMN, direction, ownerWidth)
        )

    /**
     * An alignSelf of auto defers to the container's alignItems.
     */
    private fun alignOf(node: YogaNode, child: YogaNode): YGAlign {
        val self = child.style.getAlignSelf()
        val align = if (self == YGAlign.YGAlignAuto) node.style.getAlignItems() else self
        // Baselines only line up across a row
        return if (align == YGAlign.YGAlignBaseline && !isRow(node.style.getFlexDirection())) YGAlign.YGAlignFlexStart else align
    }

    private fun gap(node: YogaNode, gutter: YGGutter, ownerSize: Float): Float {
        val own = node.style.gutters[gutter.ordinal]
        // A gutter set for this direction wins over the all-directions gutter; a negative or
        // unresolvable gap becomes 0.
        val value = if (own.value.unit != YGUnit.YGUnitUndefined) own else node.style.gutters[YGGutter.YGGutterAll.ordinal]
        return max(0f, resolve(value, ownerSize).orZero())
    }

    /** A root has nothing to grow into. */
    private fun flexGrow(node: YogaNode): Float {
        if (node.owner == null) return 0f
        // The grow factor is read from style.pendingLayout; NaN, meaning unset, counts as 0.
        return node.style.pendingLayout.value.orZero()
    }

    private fun flexShrink(node: YogaNode): Float {
        if (node.owner == null) return 0f
        val shrink = node.style.measuredLayout.value
        // A set shrink factor is used as it is; unset, it is 1 with web defaults and 0 without. A
        // root never shrinks.
        return if (!shrink.isNaN()) shrink else if (node.config.isUseWebDefaults) 1f else 0f
    }

    /** A max size turns an unbounded measure into one bounded by it, and lowers a bound above it. */
    private fun constrainToMax(node: YogaNode, dim: Int, ownerSize: Float, size: Float, mode: YGMeasureMode): Pair<Float, YGMeasureMode> {
        val maxSize = resolve(node.style.maxDimensions[dim], ownerSize)
        if (maxSize.isNaN() || maxSize < 0f) return size to mode
        // Example: UNDEFINED with max 200 gives 200 AT_MOST; EXACTLY 300 with max 200 gives 200
        // and keeps EXACTLY.
        return if (mode == UNDEFINED) maxSize to AT_MOST else (if (size < maxSize) size else maxSize) to mode
    }

    // ---- Measure cache ----

    private fun sameSize(a: Float, b: Float) = (a.isNaN() && b.isNaN()) || abs(a - b) < 0.0001f

    /**
     * An earlier result serves again when each side was asked the same way, or is now asked for
     * exactly the size it came out at.
     */
    private fun fits(entry: MeasureInput, width: Float, height: Float, widthMode: YGMeasureMode, heightMode: YGMeasureMode): Boolean {
        // An entry emptied by invalidateDirty has computedWidth -1 and never fits.
        if (entry.computedWidth < 0f) return false
        val widthFits = (entry.widthMode == widthMode && sameSize(entry.availableWidth, width)) ||
            (widthMode == EXACTLY && sameSize(entry.computedWidth, width))
        val heightFits = (entry.heightMode == heightMode && sameSize(entry.availableHeight, height)) ||
            (heightMode == EXACTLY && sameSize(entry.computedHeight, height))
        return widthFits && heightFits
    }

    /**
     * Measures [node] (and, with performLayout, lays out its children), reusing a cached result
     * where one fits: the last layout for any pass, or one of the recent measurements for a
     * measuring pass.
     */
    private fun layoutInternal(
        node: YogaNode, availableWidth: Float, availableHeight: Float, ownerDirection: YGDirection,
        widthMode: YGMeasureMode, heightMode: YGMeasureMode, ownerWidth: Float, ownerHeight: Float,
        performLayout: Boolean
    ) {
        val layout = node.layout
        val measured = layout.getMeasuredDimensions()
        // The layout entry in scratch serves any pass; the measure entries in edges serve only
        // measuring passes, so a layout pass is never answered by a mere measurement. On a hit
        // nothing below this node runs again.
        val cached = if (fits(layout.scratch, availableWidth, availableHeight, widthMode, heightMode)) layout.scratch
        else if (!performLayout) layout.edges.firstOrNull { fits(it, availableWidth, availableHeight, widthMode, heightMode) }
        else null
        if (cached != null) {
            // Only the measured size is restored on a hit; children keep the sizes and positions
            // of their last layout.
            measured[WIDTH] = cached.computedWidth
            measured[HEIGHT] = cached.computedHeight
        } else {
            layoutImpl(node, availableWidth, availableHeight, ownerDirection, widthMode, heightMode, ownerWidth, ownerHeight, performLayout)
            // Layout results overwrite the single scratch entry, while measurements go into edges
            // in turn, nextCacheIndex wrapping round so the oldest is replaced. Example: with 4
            // entries the indexes run 0, 1, 2, 3, 0.
            val entry = if (performLayout) layout.scratch else layout.edges[node.nextCacheIndex].also {
                node.nextCacheIndex = (node.nextCacheIndex + 1) % layout.edges.size
            }
            // The request is stored along with the result so fits can compare both sides of later
            // requests against it.
            entry.availableWidth = availableWidth
            entry.availableHeight = availableHeight
            entry.widthMode = widthMode
            entry.heightMode = heightMode
            entry.computedWidth = measured[WIDTH]
            entry.computedHeight = measured[HEIGHT]
        }
        // Bounds take the measured size only on layout passes; a measuring pass leaves the last
        // laid-out size in place.
        if (performLayout) {
            layout.getBounds()[WIDTH] = measured[WIDTH]
            layout.getBounds()[HEIGHT] = measured[HEIGHT]
        }
    }

    // ---- One node ----

    private fun layoutImpl(
        node: YogaNode, availableWidth: Float, availableHeight: Float, ownerDirection: YGDirection,
        widthMode: YGMeasureMode, heightMode: YGMeasureMode, ownerWidth: Float, ownerHeight: Float,
        performLayout: Boolean
    ) {
        val layout = node.layout
        val styled = node.style.getDirection()
        // The node's own direction style wins, then the owner's, then LTR.
        val direction = when {
            styled != YGDirection.YGDirectionInherit -> styled
            ownerDirection != YGDirection.YGDirectionInherit -> ownerDirection
            else -> YGDirection.YGDirectionLTR
        }
        layout.flags[EnumFlagKey(YGDirection::class, 0)] = direction
        // Resolved margin, padding and border of the four physical edges are recorded on the
        // layout, padding and border clamped at 0 as in paddingAndBorder.
        for (edge in LEFT..BOTTOM) {
            layout.margin[edge] = margin(node, edge, direction, ownerWidth)
            layout.padding[edge] = max(0f, resolve(edgeValue(node.style.paddingEdges, edge, direction), ownerWidth).orZero())
            layout.border[edge] = max(0f, resolve(edgeValue(node.style.borderEdges, edge, direction), Float.NaN).orZero())
        }
        val measured = layout.getMeasuredDimensions()
        val paddingBorderRow = paddingAndBorderAxis(node, ROW, direction, ownerWidth)
        val paddingBorderColumn = paddingAndBorderAxis(node, COLUMN, direction, ownerWidth)

        val measureFunction = node.measureFunction
        // A measure function only measures a node with no children; with children the node is laid
        // out as a container.
        if (measureFunction != null && node.children.isEmpty()) {
            // With both sides exact the measure function isn't called; the requested sizes are
            // only kept within min, max and the padding floor.
            if (widthMode == EXACTLY && heightMode == EXACTLY) {
                measured[WIDTH] = boundAxis(node, WIDTH, availableWidth, ownerWidth, ownerWidth, direction)
                measured[HEIGHT] = boundAxis(node, HEIGHT, availableHeight, ownerHeight, ownerWidth, direction)
                return
            }
            // The measure function gets the content box: the available size less padding and
            // border, not below 0, with NaN passed through.
            val innerWidth = if (availableWidth.isNaN()) availableWidth else max(0f, availableWidth - paddingBorderRow)
            val innerHeight = if (availableHeight.isNaN()) availableHeight else max(0f, availableHeight - paddingBorderColumn)
            val size = measureFunction.measure(
                node,
                innerWidth, YogaMeasureMode.values()[widthMode.ordinal],
                innerHeight, YogaMeasureMode.values()[heightMode.ordinal]
            )
            // Exact sides keep the requested size; others take the measured content plus padding
            // and border. Example: AT_MOST 300 wide, content 120 wide, padding 8 on each side, no
            // min or max give 136.
            measured[WIDTH] = boundAxis(
                node, WIDTH, if (widthMode == EXACTLY) availableWidth else size.width + paddingBorderRow,
                ownerWidth, ownerWidth, direction
            )
            measured[HEIGHT] = boundAxis(
                node, HEIGHT, if (heightMode == EXACTLY) availableHeight else size.height + paddingBorderColumn,
                ownerHeight, ownerWidth, direction
            )
            return
        }
        // A childless node is as large as its padding and border on any side that isn't exact; a
        // measuring pass with both sides exact needs no child measured at all.
        if (node.children.isEmpty() || (!performLayout && widthMode == EXACTLY && heightMode == EXACTLY)) {
            measured[WIDTH] = boundAxis(
                node, WIDTH, if (widthMode == EXACTLY) availableWidth else paddingBorderRow, ownerWidth, ownerWidth, direction
            )
            measured[HEIGHT] = boundAxis(
                node, HEIGHT, if (heightMode == EXACTLY) availableHeight else paddingBorderColumn, ownerHeight, ownerWidth, direction
            )
            return
        }
        layoutFlexContainer(node, availableWidth, availableHeight, direction, widthMode, heightMode, ownerWidth, ownerHeight, performLayout)
    }

    /** The space inside padding and border, kept within the node's own min and max. */
    private fun innerAvailable(node: YogaNode, dim: Int, available: Float, paddingBorder: Float, ownerSize: Float): Float {
        // Example: available 300, padding and border 20, max 200 give min(280, 180), so 180; NaN
        // stays unbounded.
        if (available.isNaN()) return available
        var inner = available - paddingBorder
        val maxSize = resolve(node.style.maxDimensions[dim], ownerSize)
        val minSize = resolve(node.style.minDimensions[dim], ownerSize)
        if (!maxSize.isNaN()) inner = min(inner, maxSize - paddingBorder)
        if (!minSize.isNaN()) inner = max(inner, minSize - paddingBorder)
        return max(0f, inner)
    }

    /**
     * The flex base size of a child: its flex basis, else its width or height along the main
     * axis, else its content measured within the space the container has.
     */
    private fun flexBasis(
        node: YogaNode, child: YogaNode, mainAxis: YGFlexDirection, innerWidth: Float, innerHeight: Float,
        widthMode: YGMeasureMode, heightMode: YGMeasureMode, direction: YGDirection
    ): Float {
        val isMainRow = isRow(mainAxis)
        // The child's padding and border along the main axis is the floor for its basis; its
        // percents are taken of innerWidth.
        val paddingBorderMain = paddingAndBorderAxis(child, mainAxis, direction, innerWidth)
        // The value in child.style.defaultValue is taken as the flex basis, a percent of the
        // container's inner size along the main axis.
        val basis = resolve(child.style.defaultValue, if (isMainRow) innerWidth else innerHeight)
        // Example: a basis of 0 with padding 10 on each main side gives 20.
        if (!basis.isNaN() && basis >= 0f) return max(basis, paddingBorderMain)
        val width = styleDimension(child, WIDTH, innerWidth)
        val height = styleDimension(child, HEIGHT, innerHeight)
        if (isMainRow && !width.isNaN()) return max(width, paddingBorderMain)
        if (!isMainRow && !height.isNaN()) return max(height, paddingBorderMain)

        // Neither basis nor main size is set, so the child's content is measured, with margins
        // taken out of the space it is offered.
        val marginRow = marginAxis(child, ROW, direction, innerWidth)
        val marginColumn = marginAxis(child, COLUMN, direction, innerWidth)
        var childWidth = width
        var childHeight = height
        var childWidthMode = if (width.isNaN()) UNDEFINED else EXACTLY
        var childHeightMode = if (height.isNaN()) UNDEFINED else EXACTLY
        // Unless the container scrolls along that axis, content is measured within its size
        val scrolls = node.style.getOverflow() == YGOverflow.YGOverflowScroll
        if ((!scrolls || !isMainRow) && childWidth.isNaN() && !innerWidth.isNaN()) {
            childWidth = innerWidth - marginRow
            childWidthMode = AT_MOST
        }
        if ((!scrolls || isMainRow) && childHeight.isNaN() && !innerHeight.isNaN()) {
            childHeight = innerHeight - marginColumn
            childHeightMode = AT_MOST
        }
        // A stretched child takes the container's exact cross size
        val stretch = alignOf(node, child) == YGAlign.YGAlignStretch
        if (!isMainRow && width.isNaN() && widthMode == EXACTLY && !innerWidth.isNaN() && stretch) {
            childWidth = innerWidth - marginRow
            childWidthMode = EXACTLY
        }
        if (isMainRow && height.isNaN() && heightMode == EXACTLY && !innerHeight.isNaN() && stretch) {
            childHeight = innerHeight - marginColumn
            childHeightMode = EXACTLY
        }
        // Max sizes cap the request before the child is measured.
        val w = constrainToMax(child, WIDTH, innerWidth, childWidth, childWidthMode)
        val h = constrainToMax(child, HEIGHT, innerHeight, childHeight, childHeightMode)
        // A measuring pass only; the result may come from the child's cache.
        layoutInternal(child, w.first, h.first, direction, w.second, h.second, innerWidth, innerHeight, false)
        // The basis is the measured main size, still no less than the child's padding and border.
        return max(child.layout.getMeasuredDimensions()[dimOf(mainAxis)], paddingBorderMain)
    }

    private fun layoutFlexContainer(
        node: YogaNode, availableWidth: Float, availableHeight: Float, direction: YGDirection,
        widthMode: YGMeasureMode, heightMode: YGMeasureMode, ownerWidth: Float, ownerHeight: Float,
        performLayout: Boolean
    ) {
        val style = node.style
        val measured = node.layout.getMeasuredDimensions()
        // Rows are reversed under RTL before anything is measured along the main axis.
        val mainAxis = resolveFlexDirection(style.getFlexDirection(), direction)
        val isMainRow = isRow(mainAxis)
        val wrap = style.getWrap()
        val isWrap = wrap != YGWrap.YGWrapNoWrap
        // A row container's cross axis is column; a column container's is row, reversed under RTL.
        val crossStart = if (isMainRow) COLUMN else resolveFlexDirection(ROW, direction)
        // Wrap-reverse stacks the lines from the cross axis' far edge
        val crossAxis = if (wrap == YGWrap.YGWrapWrapReverse) reversed(crossStart) else crossStart
        val mainDim = dimOf(mainAxis)
        val crossDim = dimOf(crossAxis)
        val mainMode = if (isMainRow) widthMode else heightMode
        val crossMode = if (isMainRow) heightMode else widthMode
        val mainOwner = if (isMainRow) ownerWidth else ownerHeight
        val crossOwner = if (isMainRow) ownerHeight else ownerWidth
        // Padding and border percents on both axes are taken of ownerWidth.
        val paddingBorderMain = paddingAndBorderAxis(node, mainAxis, direction, ownerWidth)
        val paddingBorderCross = paddingAndBorderAxis(node, crossAxis, direction, ownerWidth)

        // The content box on each side, within the node's min and max; NaN stays NaN, meaning
        // unbounded.
        val innerWidth = innerAvailable(node, WIDTH, availableWidth, if (isMainRow) paddingBorderMain else paddingBorderCross, ownerWidth)
        val innerHeight = innerAvailable(node, HEIGHT, availableHeight, if (isMainRow) paddingBorderCross else paddingBorderMain, ownerHeight)
        val innerMain = if (isMainRow) innerWidth else innerHeight
        val innerCross = if (isMainRow) innerHeight else innerWidth
        // In a row container the column gutter separates items and the row gutter separates lines;
        // in a column container they swap.
        val mainGap = gap(node, if (isMainRow) YGGutter.YGGutterColumn else YGGutter.YGGutterRow, innerMain)
        val crossGap = gap(node, if (isMainRow) YGGutter.YGGutterRow else YGGutter.YGGutterColumn, innerCross)

        // The helpers resolve a child's min and max percents against innerMain and its margin
        // percents against innerWidth.
        fun boundMain(child: YogaNode, size: Float) = boundAxis(child, mainDim, size, innerMain, innerWidth, direction)
        fun marginMain(child: YogaNode) = marginAxis(child, mainAxis, direction, innerWidth)
        fun marginCross(child: YogaNode) = marginAxis(child, crossAxis, direction, innerWidth)

        // 1. Flex base sizes of the children in the flow
        val items = ArrayList<YogaNode>()
        val absolutes = ArrayList<YogaNode>()
        for (child in node.children) {
            // A display-none child is zeroed and takes no part; absolute children are set aside
            // and placed after the container's size is known.
            if (child.style.getDisplay() == YGDisplay.YGDisplayNone) {
                YGZeroOutLayoutRecursivly(child, null)
                continue
            }
            if (child.style.getPositionType() == YGPositionType.YGPositionTypeAbsolute) {
                absolutes.add(child)
                continue
            }
            // Stored on the child, where the line breaking and resolveFlexibleLengths read it.
            child.computedFlexBasis = flexBasis(node, child, mainAxis, innerWidth, innerHeight, widthMode, heightMode, direction)
            items.add(child)
        }

        // 2. Lines: a wrapping container starts a new line where the next item would overflow
        val lines = ArrayList<LayoutNode>()
        var next = 0
        while (next < items.size) {
            val line = LayoutNode()
            line.lineIndex = lines.size
            var consumed = 0f
            while (next < items.size) {
                val child = items[next]
                // An item's outer size is its basis kept within its own min and max, plus its
                // main-axis margins.
                val outer = boundMain(child, child.computedFlexBasis) + marginMain(child)
                val gapBefore = if (line.children.isEmpty()) 0f else mainGap
                // A line always takes at least one item, and a container that doesn't wrap puts
                // all items on one line. Example: innerMain 300, gap 10, items 100 each: 100, then
                // 210, then 320 overflows, so each line holds two items.
                if (isWrap && line.children.isNotEmpty() && !innerMain.isNaN() && consumed + gapBefore + outer > innerMain) break
                consumed += gapBefore + outer
                line.children.add(child)
                next++
            }
            line.childCount = line.children.size
            // The line's flexBasis field holds the main size its items consume, gaps included.
            line.flexBasis = consumed
            lines.add(line)
        }

        // The widest line's main extent, starting at the container's padding and border so an
        // empty container keeps that size.
        var maxLineMain = paddingBorderMain
        for (line in lines) {
            val children = line.children
            val consumed = line.flexBasis
            // 3. The space the line's items flex into
            var lineAvailable = innerMain
            // On a main side that isn't exact, the line flexes into the min inner size if content
            // is smaller, the max inner size if larger, the content itself when nothing can grow,
            // else the inner available size. Example: AT_MOST 400, content 250, a child with grow
            // 1 in a container whose own grow is 0 keep the line at 250.
            if (mainMode != EXACTLY) {
                val minInner = resolve(style.minDimensions[mainDim], mainOwner) - paddingBorderMain
                val maxInner = resolve(style.maxDimensions[mainDim], mainOwner) - paddingBorderMain
                lineAvailable = when {
                    !minInner.isNaN() && consumed < minInner -> minInner
                    !maxInner.isNaN() && consumed > maxInner -> maxInner
                    // A container that doesn't grow itself is as large as its content
                    children.sumOfFloat { flexGrow(it) } == 0f || flexGrow(node) == 0f -> consumed
                    else -> innerMain
                }
            }
            // Passing the local helpers makes percent sizes resolve against this container's inner
            // main size.
            resolveFlexibleLengths(children, lineAvailable, mainGap, ::boundMain, ::marginMain)

            // 4. Main sizes are now fixed; measure each item's cross size at its main size
            for (child in children) {
                val align = alignOf(node, child)
                val crossStyled = styleDimension(child, crossDim, innerCross)
                val stretches = crossStyled.isNaN() && align == YGAlign.YGAlignStretch
                var crossSize: Float
                var crossSizeMode: YGMeasureMode
                if (!crossStyled.isNaN()) {
                    crossSize = crossStyled
                    crossSizeMode = EXACTLY
                } else if (stretches && crossMode == EXACTLY && !innerCross.isNaN() && (!isWrap || lines.size == 1)) {
                    crossSize = innerCross - marginCross(child)
                    crossSizeMode = EXACTLY
                } else {
                    crossSize = if (innerCross.isNaN()) Float.NaN else innerCross - marginCross(child)
                    crossSizeMode = if (crossSize.isNaN()) UNDEFINED else AT_MOST
                }
                val crossConstrained = constrainToMax(child, crossDim, innerCross, crossSize, crossSizeMode)
                // The main size resolveFlexibleLengths settled on is passed as EXACTLY.
                val mainSize = child.flexTarget
                // Stretched items are only measured here, since their final cross size waits on
                // the line height; the rest are laid out fully on a layout pass.
                layoutInternal(
                    child,
                    if (isMainRow) mainSize else crossConstrained.first,
                    if (isMainRow) crossConstrained.first else mainSize,
                    direction,
                    if (isMainRow) EXACTLY else crossConstrained.second,
                    if (isMainRow) crossConstrained.second else EXACTLY,
                    innerWidth, innerHeight,
                    performLayout && !stretches
                )
            }

            // 5. Justify along the main axis
            var used = mainGap * (children.size - 1)
            // The used space is the items' measured main sizes and main margins plus a gap between
            // each pair.
            for (child in children) used += child.layout.getMeasuredDimensions()[mainDim] + marginMain(child)
            // A NaN line size leaves no free space to justify.
            var remaining = if (lineAvailable.isNaN()) 0f else lineAvailable - used
            // An AT_MOST container only keeps free space up to its min size: remaining becomes the
            // min less padding, border and content, not below 0, else 0. Example: min 200, padding
            // and border 0, content 120 leave 80.
            if (mainMode == AT_MOST && remaining > 0f) {
                val minSize = resolve(style.minDimensions[mainDim], mainOwner)
                remaining = if (!minSize.isNaN() && minSize - paddingBorderMain >= 0f) {
                    max(0f, minSize - paddingBorderMain - (lineAvailable - remaining))
                } else {
                    0f
                }
            }
            val count = children.size
            var leading = 0f
            var between = 0f
            when (style.getJustifyContent()) {
                // Example: 60 free gives 30 before the first item; with overflowing content this
                // goes negative and shifts items back.
                YGJustify.YGJustifyCenter -> leading = remaining / 2f
                YGJustify.YGJustifyFlexEnd -> leading = remaining
                // With one item, or with negative free space, space-between leaves the items
                // packed at the start.
                YGJustify.YGJustifySpaceBetween -> if (count > 1) between = max(remaining, 0f) / (count - 1)
                YGJustify.YGJustifySpaceAround -> {
                    // Half a share goes before the first item and a whole share between items.
                    // Example: 90 free and 3 items give 15 before and 30 between.
                    leading = remaining / count / 2f
                    between = remaining / count
                }
                YGJustify.YGJustifySpaceEvenly -> {
                    // Example: 90 free and 3 items give 22.5 before and between each.
                    leading = remaining / (count + 1)
                    between = remaining / (count + 1)
                }
                YGJustify.YGJustifyFlexStart -> {}
            }
            // Positions start past the container's leading padding and border and advance by the
            // gap, the between-space, each margin and each measured size.
            var position = paddingAndBorder(node, leadingEdge(mainAxis), direction, ownerWidth) + leading
            children.forEachIndexed { i, child ->
                if (i > 0) position += mainGap + between
                position += margin(child, leadingEdge(mainAxis), direction, innerWidth)
                // Measured from the leading edge of the main axis as it runs; reversed axes are
                // mirrored into physical coordinates in step 8.
                child.mainPosition = position
                position += child.layout.getMeasuredDimensions()[mainDim] + margin(child, trailingEdge(mainAxis), direction, innerWidth)
            }
            // The line's main extent includes both paddings and borders, so maxLineMain can serve
            // as the container's content size.
            line.width = position + paddingAndBorder(node, trailingEdge(mainAxis), direction, ownerWidth)
            maxLineMain = max(maxLineMain, line.width)

            // The line's cross size: its tallest item, or for baseline items the deepest ascent
            // plus the deepest descent
            var lineCross = 0f
            var maxAscent = 0f
            var maxDescent = 0f
            for (child in children) {
                val outer = child.layout.getMeasuredDimensions()[crossDim] + marginCross(child)
                // Baselines only count on layout passes; a measuring pass sizes the line by its
                // tallest outer item.
                if (performLayout && alignOf(node, child) == YGAlign.YGAlignBaseline) {
                    val ascent = baseline(child) + margin(child, leadingEdge(crossAxis), direction, innerWidth)
                    maxAscent = max(maxAscent, ascent)
                    maxDescent = max(maxDescent, outer - ascent)
                } else {
                    lineCross = max(lineCross, outer)
                }
            }
            // The deepest ascent is kept in line.margin and read in step 7 to align baseline
            // items. Example: ascents 12 and 20, descents 8 and 4 give a height of at least 28.
            line.margin = maxAscent
            line.height = max(lineCross, maxAscent + maxDescent)
        }

        // A single line that doesn't wrap is as thick as the container allows
        if (!isWrap && lines.size == 1) {
            // With an exact cross size the line fills the content box; otherwise it is its content
            // bounded by the container's min and max, padding and border taken back off.
            val line = lines[0]
            line.height = if (crossMode == EXACTLY && !innerCross.isNaN()) innerCross
            else boundAxis(node, crossDim, line.height + paddingBorderCross, crossOwner, ownerWidth, direction) - paddingBorderCross
        }
        var totalCross = 0f
        // All line heights plus one cross gap between each pair of lines.
        lines.forEachIndexed { i, line -> totalCross += line.height + (if (i > 0) crossGap else 0f) }

        // 6. The container's own size
        measured[mainDim] = containerSize(
            node, mainDim, mainMode, if (isMainRow) availableWidth else availableHeight, innerMain,
            maxLineMain, paddingBorderMain, mainOwner, ownerWidth, direction
        )
        // Both content sizes passed here already include padding and border: the cross one by
        // adding it, the main one through maxLineMain.
        measured[crossDim] = containerSize(
            node, crossDim, crossMode, if (isMainRow) availableHeight else availableWidth, innerCross,
            totalCross + paddingBorderCross, paddingBorderCross, crossOwner, ownerWidth, direction
        )
        // A measuring pass ends once the container's size is known; positions are only worked out
        // on a layout pass.
        if (!performLayout) return

        // 7. Lines across the cross axis (align-content), then items within their line
        var lineStart = paddingAndBorder(node, leadingEdge(crossAxis), direction, ownerWidth)
        // Extra cross size each line gets from align-content stretch.
        var extraPerLine = 0f
        var betweenLines = 0f
        // align-content only acts on wrapping containers; a single unwrapped line already fills
        // the cross size.
        if (isWrap && lines.isNotEmpty()) {
            // Negative when lines overflow: flex-end and center then shift lines backward, while
            // stretch and the space modes do nothing. Example: stretch with 60 left over 3 lines
            // adds 20 to each.
            val remaining = measured[crossDim] - paddingBorderCross - totalCross
            when (style.getAlignContent()) {
                YGAlign.YGAlignFlexEnd -> lineStart += remaining
                YGAlign.YGAlignCenter -> lineStart += remaining / 2f
                YGAlign.YGAlignStretch -> if (remaining > 0f) extraPerLine = remaining / lines.size
                YGAlign.YGAlignSpaceBetween -> if (remaining > 0f && lines.size > 1) betweenLines = remaining / (lines.size - 1)
                YGAlign.YGAlignSpaceAround -> if (remaining > 0f) {
                    lineStart += remaining / lines.size / 2f
                    betweenLines = remaining / lines.size
                }
                else -> {}
            }
        }
        for (line in lines) {
            line.top = lineStart
            line.height += extraPerLine
            for (child in line.children) {
                val align = alignOf(node, child)
                val childMeasured = child.layout.getMeasuredDimensions()
                // A stretched item with no cross size is laid out again exactly at its line height
                // less its cross margins, kept within its min and max, with the main size from
                // step 4 unchanged.
                if (align == YGAlign.YGAlignStretch && styleDimension(child, crossDim, innerCross).isNaN()) {
                    val crossSize = boundAxis(child, crossDim, line.height - marginCross(child), innerCross, innerWidth, direction)
                    val mainSize = childMeasured[mainDim]
                    layoutInternal(
                        child,
                        if (isMainRow) mainSize else crossSize,
                        if (isMainRow) crossSize else mainSize,
                        direction, EXACTLY, EXACTLY, innerWidth, innerHeight, true
                    )
                }
                // Free cross space in the line around this item, which may be negative.
                val free = line.height - childMeasured[crossDim] - marginCross(child)
                val offset = when (align) {
                    YGAlign.YGAlignFlexEnd -> free
                    YGAlign.YGAlignCenter -> free / 2f
                    // The item moves down so its baseline meets the line's deepest ascent.
                    YGAlign.YGAlignBaseline ->
                        line.margin - baseline(child) - margin(child, leadingEdge(crossAxis), direction, innerWidth)
                    else -> 0f
                }
                child.crossPosition = line.top + margin(child, leadingEdge(crossAxis), direction, innerWidth) + offset
            }
            // Next line starts after this one, the cross gap and any align-content spacing.
            lineStart += line.height + crossGap + betweenLines
        }

        // 8. Positions relative to this node's top left corner
        for (child in items) {
            val childMeasured = child.layout.getMeasuredDimensions()
            // Reversed axes mirror the logical position inside the container. Example: container
            // 300, item at 20 and 50 wide on row-reverse gives 300 - 20 - 50 = 230 from the left.
            val main = if (isReverse(mainAxis)) measured[mainDim] - child.mainPosition - childMeasured[mainDim] else child.mainPosition
            val cross = if (isReverse(crossAxis)) measured[crossDim] - child.crossPosition - childMeasured[crossDim] else child.crossPosition
            val position = child.layout.getLayoutValues()
            // Relative offsets apply last, with percents of the container's inner width and
            // height.
            position[LEFT] = (if (isMainRow) main else cross) + relativeOffset(child, LEFT, RIGHT, direction, innerWidth)
            position[TOP] = (if (isMainRow) cross else main) + relativeOffset(child, TOP, BOTTOM, direction, innerHeight)
        }
        // Absolute children come last because their placement reads the container's measured size
        // and border.
        for (child in absolutes) {
            layoutAbsoluteChild(node, child, direction, mainAxis, crossAxis)
        }
    }

    /**
     * The CSS flexible-length resolution: items grow into or shrink out of the line's free space
     * by their factors (shrink weighted by base size); an item that would break its min or max is
     * frozen there and the rest is shared again.
     */
    private fun resolveFlexibleLengths(
        children: List<YogaNode>, available: Float, mainGap: Float,
        boundMain: (YogaNode, Float) -> Float, marginMain: (YogaNode) -> Float
    ) {
        // Each item starts at its base size kept within min and max, frozen, which is the result
        // when no space is shared out.
        for (child in children) {
            child.flexTarget = boundMain(child, child.computedFlexBasis)
            child.frozen = true
        }
        if (available.isNaN() || children.isEmpty()) return
        val marginsAndGaps = children.sumOfFloat { marginMain(it) } + mainGap * (children.size - 1)
        // Growing when the clamped bases plus margins and gaps fall short of the line; otherwise,
        // exact fit included, shrinking.
        val growing = children.sumOfFloat { it.flexTarget } + marginsAndGaps < available
        for (child in children) {
            val factor = if (growing) flexGrow(child) else flexShrink(child)
            val basis = child.computedFlexBasis
            // An item is frozen from the start when its factor is 0, when its max already holds it
            // under its base while growing, or when its min holds it over its base while
            // shrinking.
            child.frozen = factor == 0f || (growing && basis > child.flexTarget) || (!growing && basis < child.flexTarget)
        }
        // Frozen items count at their target size, open ones at their base.
        fun freeSpace() = available - marginsAndGaps - children.sumOfFloat { if (it.frozen) it.flexTarget else it.computedFlexBasis }
        val initialFree = freeSpace()
        while (true) {
            val open = children.filter { !it.frozen }
            if (open.isEmpty()) return
            var free = freeSpace()
            val factors = open.sumOfFloat { if (growing) flexGrow(it) else flexShrink(it) }
            // Factors summing below 1 share only that fraction of the first free space. Example:
            // one item with grow 0.5 and 100 free gets 50.
            if (factors < 1f && abs(initialFree * factors) < abs(free)) free = initialFree * factors
            // Shrinking is weighted by base size, so larger items give up more.
            val scaledShrink = open.sumOfFloat { flexShrink(it) * it.computedFlexBasis }
            val unclamped = FloatArray(open.size)
            var violation = 0f
            open.forEachIndexed { i, child ->
                val basis = child.computedFlexBasis
                unclamped[i] = when {
                    // Example: 90 free with grow factors 1 and 2 adds 30 and 60.
                    growing -> basis + free * flexGrow(child) / factors
                    // Example: -60 free, shrink 1 each, bases 100 and 200 give a weighted total of
                    // 300, so they lose 20 and 40.
                    scaledShrink > 0f -> basis + free * flexShrink(child) * basis / scaledShrink
                    else -> basis
                }
                child.flexTarget = boundMain(child, unclamped[i])
                // The net correction that clamping made across all open items.
                violation += child.flexTarget - unclamped[i]
            }
            open.forEachIndexed { i, child ->
                val own = child.flexTarget - unclamped[i]
                // No net correction freezes everything; a net positive freezes items clamped up by
                // a min, a net negative those clamped down by a max, and the rest share the space
                // again. Each round freezes at least one item, so the loop ends.
                child.frozen = abs(violation) < 0.0001f || (violation > 0f && own > 0f) || (violation < 0f && own < 0f)
            }
        }
    }

    private fun containerSize(
        node: YogaNode, dim: Int, mode: YGMeasureMode, available: Float, innerAvailable: Float, content: Float,
        paddingBorder: Float, ownerSize: Float, ownerWidth: Float, direction: YGDirection
    ): Float = when (mode) {
        // An exact side is the requested size within min, max and the padding floor.
        EXACTLY -> boundAxis(node, dim, available, ownerSize, ownerWidth, direction)
        // AT_MOST: the content within min and max, capped at the available size, never below
        // padding and border. Example: inner 300, padding and border 20, content 150 give 150.
        AT_MOST -> max(min(innerAvailable + paddingBorder, boundWithinMinMax(node, dim, content, ownerSize)), paddingBorder)
        else -> boundAxis(node, dim, content, ownerSize, ownerWidth, direction)
    }

    /**
     * Distance from a node's top to the baseline of its first line: the baseline of its first
     * baseline-aligned child (else its first child), or its bottom when it has no children.
     */
    private fun baseline(node: YogaNode): Float {
        var reference: YogaNode? = null
        for (child in node.children) {
            // Hidden and absolute children play no part in the baseline.
            if (child.style.getDisplay() == YGDisplay.YGDisplayNone ||
                child.style.getPositionType() == YGPositionType.YGPositionTypeAbsolute
            ) continue
            if (alignOf(node, child) == YGAlign.YGAlignBaseline) {
                reference = child
                break
            }
            // The first in-flow child is the fallback when none aligns by baseline.
            if (reference == null) reference = child
        }
        // With no in-flow child the baseline is the node's bottom.
        if (reference == null) return node.layout.getMeasuredDimensions()[HEIGHT]
        // Adds the reference child's top from its last layout, so children must have been laid out
        // before this is read.
        return baseline(reference) + reference.layout.getLayoutValues()[TOP]
    }

    /**
     * An absolute child is sized by its own width and height, or between its insets, or by its
     * content within the container's padding box; it is placed by its insets, or where
     * justify-content and its alignment would put a lone item.
     */
    private fun layoutAbsoluteChild(
        node: YogaNode, child: YogaNode, direction: YGDirection, mainAxis: YGFlexDirection, crossAxis: YGFlexDirection
    ) {
        val measured = node.layout.getMeasuredDimensions()
        val borders = node.layout.border
        // Insets and percents are measured within the border, that is in the padding box.
        val boxWidth = measured[WIDTH] - borders[LEFT] - borders[RIGHT]
        val boxHeight = measured[HEIGHT] - borders[TOP] - borders[BOTTOM]
        val insets = child.style.positionEdges
        // Left and right percents are of the box width, top and bottom of the box height.
        val left = resolve(edgeValue(insets, LEFT, direction), boxWidth)
        val right = resolve(edgeValue(insets, RIGHT, direction), boxWidth)
        val top = resolve(edgeValue(insets, TOP, direction), boxHeight)
        val bottom = resolve(edgeValue(insets, BOTTOM, direction), boxHeight)
        val marginRow = marginAxis(child, ROW, direction, boxWidth)
        val marginColumn = marginAxis(child, COLUMN, direction, boxWidth)

        var width = styleDimension(child, WIDTH, boxWidth)
        var height = styleDimension(child, HEIGHT, boxHeight)
        // Both horizontal insets set and no width: the child fills between them. Example: box 300,
        // left 10, right 20, no margins give 270.
        if (width.isNaN() && !left.isNaN() && !right.isNaN()) {
            width = boundAxis(child, WIDTH, boxWidth - left - right - marginRow, boxWidth, boxWidth, direction)
        }
        if (height.isNaN() && !top.isNaN() && !bottom.isNaN()) {
            height = boundAxis(child, HEIGHT, boxHeight - top - bottom - marginColumn, boxHeight, boxWidth, direction)
        }
        // With no width the child is measured AT_MOST the space the set insets leave, missing
        // insets counting 0; with no height it is measured without a bound.
        var widthMode = EXACTLY
        val heightMode = if (height.isNaN()) UNDEFINED else EXACTLY
        if (width.isNaN()) {
            width = max(0f, boxWidth - left.orZero() - right.orZero() - marginRow)
            widthMode = AT_MOST
        }
        // A full layout, with the padding box as owner size.
        layoutInternal(child, width, height, direction, widthMode, heightMode, boxWidth, boxHeight, true)

        val childMeasured = child.layout.getMeasuredDimensions()
        val position = child.layout.getLayoutValues()
        // The left inset wins over the right; with neither, the child goes where justify-content
        // or its alignment would put a lone item.
        position[LEFT] = when {
            !left.isNaN() -> borders[LEFT] + left + margin(child, LEFT, direction, boxWidth)
            // Example: container 300 wide, no border, right 10, child 50 wide gives 240.
            !right.isNaN() -> measured[WIDTH] - borders[RIGHT] - right - margin(child, RIGHT, direction, boxWidth) - childMeasured[WIDTH]
            else -> staticPosition(node, child, if (isRow(mainAxis)) mainAxis else crossAxis, isRow(mainAxis), direction)
        }
        position[TOP] = when {
            !top.isNaN() -> borders[TOP] + top + margin(child, TOP, direction, boxWidth)
            !bottom.isNaN() -> measured[HEIGHT] - borders[BOTTOM] - bottom - margin(child, BOTTOM, direction, boxWidth) - childMeasured[HEIGHT]
            else -> staticPosition(node, child, if (isRow(mainAxis)) crossAxis else mainAxis, !isRow(mainAxis), direction)
        }
    }

    /**
     * Placement along one axis of an absolute child without insets: the main axis follows
     * justify-content, the cross axis follows the child's alignment.
     */
    private fun staticPosition(node: YogaNode, child: YogaNode, axis: YGFlexDirection, isMain: Boolean, direction: YGDirection): Float {
        val dim = dimOf(axis)
        val size = node.layout.getMeasuredDimensions()[dim]
        val childSize = child.layout.getMeasuredDimensions()[dim]
        // The container's measured width stands in as owner width for padding and margin percents.
        val ownerWidth = node.layout.getMeasuredDimensions()[WIDTH]
        val justify = node.style.getJustifyContent()
        val align = alignOf(node, child)
        val centered = if (isMain) justify == YGJustify.YGJustifyCenter else align == YGAlign.YGAlignCenter
        val atEnd = if (isMain) justify == YGJustify.YGJustifyFlexEnd else align == YGAlign.YGAlignFlexEnd
        val logical = when {
            // Centring ignores padding and margins.
            centered -> (size - childSize) / 2f
            atEnd -> size - paddingAndBorder(node, trailingEdge(axis), direction, ownerWidth) -
                margin(child, trailingEdge(axis), direction, ownerWidth) - childSize
            else -> paddingAndBorder(node, leadingEdge(axis), direction, ownerWidth) +
                margin(child, leadingEdge(axis), direction, ownerWidth)
        }
        // Reversed axes mirror the position into physical coordinates.
        return if (isReverse(axis)) size - logical - childSize else logical
    }

    // ---- Pixel grid ----

    /**
     * Rounds edges, not sizes, to the grid, so neighbours stay flush. A measured leaf's far edge
     * is rounded outward so its content still fits.
     */
    private fun roundToPixelGrid(node: YogaNode, scale: Float, absoluteLeft: Float, absoluteTop: Float) {
        val position = node.layout.getLayoutValues()
        val size = node.layout.getBounds()
        val left = position[LEFT]
        val top = position[TOP]
        // Absolute coordinates let edges of different nodes land on the same grid.
        val nodeLeft = absoluteLeft + left
        val nodeTop = absoluteTop + top
        val isLeaf = node.measureFunction != null
        position[LEFT] = roundValue(left, scale, false)
        position[TOP] = roundValue(top, scale, false)
        // The size is the difference of the rounded absolute far and near edges. Example: scale 1,
        // left 10.4, width 20.3: far 30.7 gives 31, near gives 10, width 21; a leaf's far edge
        // 30.2 would give 31 by ceil.
        size[WIDTH] = roundValue(nodeLeft + size[WIDTH], scale, isLeaf) - roundValue(nodeLeft, scale, false)
        size[HEIGHT] = roundValue(nodeTop + size[HEIGHT], scale, isLeaf) - roundValue(nodeTop, scale, false)
        // Children get this node's unrounded absolute position, so rounding errors don't pile up
        // down the tree.
        for (child in node.children) {
            roundToPixelGrid(child, scale, nodeLeft, nodeTop)
        }
    }

    private fun roundValue(value: Float, scale: Float, up: Boolean): Float {
        val scaled = value * scale
        val fraction = scaled - floor(scaled)
        val rounded = when {
            // Fractions within 0.0001 of a whole step snap to it, so float noise isn't pushed up
            // by ceil.
            fraction < 0.0001f -> floor(scaled)
            fraction > 0.9999f -> ceil(scaled)
            up -> ceil(scaled)
            else -> floor(scaled + 0.5f)
        }
        return rounded / scale
    }
}
