/*
 * Turns caller-facing node settings into style writes on the wrapped YogaNode and reads its
 * computed frame back. Each setter first converts its argument. Public enums become engine
 * constants by indexing values() with intValue(). Floats become point or percent ValueWrappers,
 * and NaN becomes UNDEFINED. One of three private helpers then writes the value and calls
 * markDirty, but only when its check returns true. Children and the layout call pass straight
 * through to the node. The frame getters read the node's LayoutState arrays directly.
 */
package com.calreren.yoga.internal

import com.calreren.yoga.enums.YogaAlign
import com.calreren.yoga.enums.YogaDirection
import com.calreren.yoga.enums.YogaEdge
import com.calreren.yoga.enums.YogaFlexDirection
import com.calreren.yoga.enums.YogaGutter
import com.calreren.yoga.enums.YogaJustify
import com.calreren.yoga.enums.YogaWrap
import com.calreren.yoga.internal.enums.YGAlign
import com.calreren.yoga.internal.enums.YGDimension
import com.calreren.yoga.internal.enums.YGDirection
import com.calreren.yoga.internal.enums.YGEdge
import com.calreren.yoga.internal.enums.YGFlexDirection
import com.calreren.yoga.internal.enums.YGGutter
import com.calreren.yoga.internal.enums.YGJustify
import com.calreren.yoga.internal.enums.YGPositionType
import com.calreren.yoga.internal.enums.YGUnit
import com.calreren.yoga.internal.enums.YGWrap
import kotlin.reflect.KClass

/**
 * The node API that layout callers use: setters taking the public enums and point or percent
 * values, the child list, calculateLayout and the computed frame. Each public enum's intValue()
 * is the ordinal of the engine enum it stands for.
 */
class YogaNodeWrapper(val node: YogaNode) {

    /**
     * Writes through the setter and dirties the node only when the comparer returns true.
     * markDirty flags this node and each owner above it, stopping at the first owner that is
     * already dirty.
     */
    private fun <T : Enum<T>> setEnum(field: (YGStyle) -> YGStyle.StyleProperty<T>, type: KClass<T>, value: T) {
        if (UpdateStyleEnumComparer(field, node, type)(node.style, value)) {
            UpdateStyleSetter(field, node)(node.style, value)
            node.markDirty()
        }
    }

    /**
     * Used for every edge, gutter and dimension length; index is the engine enum whose ordinal
     * picks the slot in the chosen ValueMap.
     */
    private fun setIndexed(values: (YGStyle) -> ValueMap<*>, index: Enum<*>, value: ValueWrapper) {
        if (UpdateStyleIndexedComparer(values, node, index)(node.style, value)) {
            UpdateStyleIndexedSetter(values, node, index, value)(node.style, value)
            node.markDirty()
        }
    }

    /**
     * Flex basis lives in style.defaultValue rather than in a ValueMap, so it gets its own check.
     */
    private fun setFlexBasisValue(value: ValueWrapper) {
        val style = node.style
        // A change of unit forces the write even if FlexBasisChanged returns false. For example, a
        // stored 50 points replaced by 50 percent is written because the units differ.
        if (FlexBasisChanged(style, value) || style.defaultValue.value.unit != value.value.unit) {
            style.defaultValue = value
            node.markDirty()
        }
    }

    /**
     * An intValue() outside the engine enum's range throws ArrayIndexOutOfBoundsException. Within
     * range, intValue 2 gives YGDirectionRTL.
     */
    fun setDirection(direction: YogaDirection) =
        setEnum(DirectionBitfieldRef, YGDirection::class, YGDirection.values()[direction.intValue()])

    fun setFlexDirection(flexDirection: YogaFlexDirection) =
        setEnum(FlexDirectionBitfieldRef, YGFlexDirection::class, YGFlexDirection.values()[flexDirection.intValue()])

    fun setJustifyContent(justify: YogaJustify) =
        setEnum(JustifyContentBitfieldRef, YGJustify::class, YGJustify.values()[justify.intValue()])

    fun setAlignContent(align: YogaAlign) =
        setEnum(AlignContentBitfieldRef, YGAlign::class, YGAlign.values()[align.intValue()])

    fun setAlignItems(align: YogaAlign) =
        setEnum(AlignItemsProperty, YGAlign::class, YGAlign.values()[align.intValue()])

    fun setAlignSelf(align: YogaAlign) =
        setEnum(AlignSelfProperty, YGAlign::class, YGAlign.values()[align.intValue()])

    fun setFlexWrap(wrap: YogaWrap) =
        setEnum(FlexWrapProperty, YGWrap::class, YGWrap.values()[wrap.intValue()])

    // Position type has no field accessor of its own; its bits start at alignContentOffset, as
    // YGStyle.getPositionType reads them.
    fun setPositionType(positionType: YGPositionType) =
        setEnum({ YGStyle.StyleProperty(it, YGStyle.alignContentOffset, YGPositionType.values()) }, YGPositionType::class, positionType)

    fun setFlexGrow(flexGrow: Float) {
        if (FlexGrowChanged(node.style, flexGrow)) {
            FlexGrowSetter(node.style, flexGrow)
            node.markDirty()
        }
    }

    fun setFlexShrink(flexShrink: Float) {
        if (FlexShrinkChanged(node.style, flexShrink)) {
            FlexShrinkSetter(node.style, flexShrink)
            node.markDirty()
        }
    }

    /**
     * ValueWrapper.points turns NaN into UNDEFINED, so setFlexBasis(Float.NaN) clears the basis,
     * and its unit change alone triggers the write.
     */
    fun setFlexBasis(flexBasis: Float) = setFlexBasisValue(ValueWrapper.points(flexBasis))

    fun setFlexBasisPercent(percent: Float) = setFlexBasisValue(ValueWrapper.percent(percent))

    /**
     * As with every point setter here, a NaN width is stored as UNDEFINED.
     */
    fun setWidth(width: Float) = setIndexed(WidthValues, YGDimension.YGDimensionWidth, ValueWrapper.points(width))

    fun setWidthPercent(percent: Float) =
        setIndexed(WidthPercentValues, YGDimension.YGDimensionWidth, ValueWrapper.percent(percent))

    /**
     * Every auto setter stores the same shared AUTO instance.
     */
    fun setWidthAuto() = setIndexed(WidthAutoValues, YGDimension.YGDimensionWidth, AUTO)

    fun setHeight(height: Float) = setIndexed(HeightValues, YGDimension.YGDimensionHeight, ValueWrapper.points(height))

    fun setHeightPercent(percent: Float) =
        setIndexed(HeightPercentValues, YGDimension.YGDimensionHeight, ValueWrapper.percent(percent))

    fun setHeightAuto() = setIndexed(HeightAutoValues, YGDimension.YGDimensionHeight, AUTO)

    fun setMinWidth(minWidth: Float) =
        setIndexed(MinWidthValues, YGDimension.YGDimensionWidth, ValueWrapper.points(minWidth))

    fun setMinHeight(minHeight: Float) =
        setIndexed(MinHeightValues, YGDimension.YGDimensionHeight, ValueWrapper.points(minHeight))

    /**
     * Max width and max height share one ValueMap, told apart only by the dimension ordinal (0 for
     * width, 1 for height).
     */
    fun setMaxWidth(maxWidth: Float) =
        setIndexed({ it.maxDimensions }, YGDimension.YGDimensionWidth, ValueWrapper.points(maxWidth))

    fun setMaxHeight(maxHeight: Float) =
        setIndexed({ it.maxDimensions }, YGDimension.YGDimensionHeight, ValueWrapper.points(maxHeight))

    /**
     * The edge's intValue() is its YGEdge ordinal. For example, 8 selects YGEdgeAll.
     */
    fun setMargin(edge: YogaEdge, margin: Float) =
        setIndexed(MarginEdges, YGEdge.values()[edge.intValue()], ValueWrapper.points(margin))

    fun setPadding(edge: YogaEdge, padding: Float) =
        setIndexed({ it.paddingEdges }, YGEdge.values()[edge.intValue()], ValueWrapper.points(padding))

    fun setBorder(edge: YogaEdge, border: Float) =
        setIndexed({ it.borderEdges }, YGEdge.values()[edge.intValue()], ValueWrapper.points(border))

    fun setPosition(edge: YogaEdge, position: Float) =
        setIndexed({ it.positionEdges }, YGEdge.values()[edge.intValue()], ValueWrapper.points(position))

    fun setGap(gutter: YogaGutter, gap: Float) =
        setIndexed(GapValues, YGGutter.values()[gutter.intValue()], ValueWrapper.points(gap))

    /**
     * The node's property setter calls markDirty unconditionally, so assigning the same function
     * again still dirties the node and its owners.
     */
    fun setMeasureFunction(measureFunction: MeasureFunction?) {
        node.measureFunction = measureFunction
    }

    /**
     * The child gets this node as its owner and is added at index. ArrayList.add throws if index
     * is greater than childCount. Only the parent is marked dirty.
     */
    fun insertChild(child: YogaNodeWrapper, index: Int) = node.insertChild(child.node, index)

    /**
     * Counts direct children only.
     */
    val childCount: Int get() = node.children.size

    fun calculateLayout(width: Float, height: Float) = node.calculateLayout(width, height)

    /** Left edge, relative to the owner node. */
    val layoutX: Float get() = node.layout.getLayoutValues()[0]

    /** Top edge, relative to the owner node. */
    val layoutY: Float get() = node.layout.getLayoutValues()[1]

    /**
     * Index 0 of getBounds() is the width and index 1 the height.
     */
    val layoutWidth: Float get() = node.layout.getBounds()[0]

    val layoutHeight: Float get() = node.layout.getBounds()[1]

    /**
     * AUTO carries amount 0 and unit YGUnitAuto.
     */
    private companion object {
        val AUTO = ValueWrapper(ValueWrapper.Payload(0f, YGUnit.YGUnitAuto))
    }
}
