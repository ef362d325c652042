package com.calreren.yoga.internal

import bitutil.enumBitCount
import com.calreren.yoga.internal.enums.YGAlign
import com.calreren.yoga.internal.enums.YGDimension
import com.calreren.yoga.internal.enums.YGDirection
import com.calreren.yoga.internal.enums.YGDisplay
import com.calreren.yoga.internal.enums.YGEdge
import com.calreren.yoga.internal.enums.YGFlexDirection
import com.calreren.yoga.internal.enums.YGGutter
import com.calreren.yoga.internal.enums.YGJustify
import com.calreren.yoga.internal.enums.YGOverflow
import com.calreren.yoga.internal.enums.YGPositionType
import com.calreren.yoga.internal.enums.YGUnit
import com.calreren.yoga.internal.enums.YGWrap
import detail.EnumFlagKey
import detail.ValueList
import detail.ValueWrapper

/**
 * Enum style properties live in flags as EnumFlagKey(enum class, bit offset) entries. Edge, gutter
 * and dimension values live in per-enum ValueLists.
 */
class YGStyle {

    val marginEdges = ValueList<YGEdge>()
    val paddingEdges = ValueList<YGEdge>()
    val borderEdges = ValueList<YGEdge>()
    val positionEdges = ValueList<YGEdge>()
    val gutters = ValueList<YGGutter>()
    /**
     * Dimensions start as auto with value 0.
     */
    val dimensionValues = ValueList<YGDimension>(YGValue(0f, YGUnit.YGUnitAuto))
    val minDimensions = ValueList<YGDimension>()
    val maxDimensions = ValueList<YGDimension>()

    /**
     * Justify and alignItems are seeded here. Other enum properties read as their type's first
     * constant until set.
     */
    val flags: HashMap<Any, Any> = hashMapOf(
        EnumFlagKey(YGAlign::class, justifyOffset) to YGAlign.YGAlignFlexStart,
        EnumFlagKey(YGAlign::class, alignItemsOffset) to YGAlign.YGAlignStretch
    )

    private val cachedLayout = YogaValue()
    val lastLayout: YogaValue = YogaValue()
    var pendingLayout: YogaValue = YogaValue()
    var measuredLayout: YogaValue = YogaValue()
    var defaultValue: ValueWrapper = ValueWrapper(ValueWrapper.Payload(0f, YGUnit.YGUnitAuto))

    // Each getter falls back to the first enum constant when no value is stored
    fun getAlignItems(): YGAlign =
        (flags[EnumFlagKey(YGAlign::class, alignItemsOffset)] ?: YGAlign.values().first()) as YGAlign
    fun getAlignSelf(): YGAlign =
        (flags[EnumFlagKey(YGAlign::class, justifyOffset)] ?: YGAlign.values().first()) as YGAlign
    fun getAlignContent(): YGAlign =
        (flags[EnumFlagKey(YGAlign::class, YGStyle.alignSelfOffset)] ?: YGAlign.values().first()) as YGAlign
    fun getDirection(): YGDirection =
        (flags[EnumFlagKey(YGDirection::class, 0)] ?: YGDirection.values().first()) as YGDirection
    fun getDisplay(): YGDisplay =
        (flags[EnumFlagKey(YGDisplay::class, YGStyle.overflowOffset)] ?: YGDisplay.values().first()) as YGDisplay
    fun getFlexDirection(): YGFlexDirection =
        (flags[EnumFlagKey(YGFlexDirection::class, directionOffset)] ?: YGFlexDirection.values().first()) as YGFlexDirection
    fun getWrap(): YGWrap =
        (flags[EnumFlagKey(YGWrap::class, positionTypeOffset)] ?: YGWrap.values().first()) as YGWrap
    fun getJustifyContent(): YGJustify =
        (flags[EnumFlagKey(YGJustify::class, flexDirectionOffset)] ?: YGJustify.values().first()) as YGJustify
    fun getOverflow(): YGOverflow =
        (flags[EnumFlagKey(YGOverflow::class, YGStyle.wrapOffset)] ?: YGOverflow.values().first()) as YGOverflow
    fun getPositionType(): YGPositionType =
        (flags[EnumFlagKey(YGPositionType::class, YGStyle.alignContentOffset)] ?: YGPositionType.values().first()) as YGPositionType
    fun getCachedLayout(): YogaValue = cachedLayout

    /**
     * Each offset is the previous offset plus the bit count of the enum before it, so the ranges
     * are laid out in order. Direction starts at 0, and three YGAlign ranges follow justify in
     * turn. Changing an enum's size shifts every later offset.
     */
    companion object {
        val directionOffset = 0 + YGDirection.values().enumBitCount
        val flexDirectionOffset = directionOffset + YGFlexDirection.values().enumBitCount
        val justifyOffset = flexDirectionOffset + YGJustify.values().enumBitCount
        val alignItemsOffset = justifyOffset + YGAlign.values().enumBitCount
        val alignSelfOffset = alignItemsOffset + YGAlign.values().enumBitCount
        val alignContentOffset = alignSelfOffset + YGAlign.values().enumBitCount
        val positionTypeOffset = alignContentOffset + YGPositionType.values().enumBitCount
        val wrapOffset = positionTypeOffset + YGWrap.values().enumBitCount
        val overflowOffset = wrapOffset + YGOverflow.values().enumBitCount
    }
    /**
     * Binds a style to one bit offset so an enum value can be written there.
     */
    class StyleProperty<T : Enum<T>>(
        val style: YGStyle,
        val index: Int,
        val enumValues: Array<T>
    ) {
        fun set(x: Enum<*>) {
            // The key uses x's runtime class, so it must match the class readers pass to
            // EnumFlagKey.
            style.flags[EnumFlagKey(x::class, index)] = x
        }
    }
}
