/*
 * Stores a node's style: edge, gutter and dimension values sit in ValueMaps, and enum properties
 * sit in a flags map keyed by EnumFlagKey(enum class, offset). The companion offsets are a running
 * sum of enumBitCount over the enum types, so they stay distinct whenever those counts are
 * positive. Getters read a flags entry and fall back to the enum's first constant.
 * StyleProperty.set writes the entry that the comparer and setter classes read back. Layout
 * snapshots are kept in separate YogaValue fields.
 */
package com.calreren.yoga.internal

import app.support.AppUtils.Companion.enumBitCount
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
import com.calreren.yoga.internal.EnumFlagKey
import com.calreren.yoga.internal.ValueMap
import com.calreren.yoga.internal.ValueWrapper

/**
 * Enum style properties live in flags as EnumFlagKey(enum class, bit offset) entries. Edge, gutter
 * and dimension values live in per-enum ValueMaps.
 */
class YGStyle {

    val marginEdges = ValueMap<YGEdge>()
    val paddingEdges = ValueMap<YGEdge>()
    val borderEdges = ValueMap<YGEdge>()
    val positionEdges = ValueMap<YGEdge>()
    val gutters = ValueMap<YGGutter>()
    /**
     * Only this map is built with an explicit default, a zero auto YGValue; the other maps use
     * ValueMap's no-argument constructor.
     */
    val dimensionValues = ValueMap<YGDimension>(YGValue(0f, YGUnit.YGUnitAuto))
    val minDimensions = ValueMap<YGDimension>()
    val maxDimensions = ValueMap<YGDimension>()

    /**
     * alignContent (at justifyOffset) and alignItems are seeded here. Other enum properties read as their type's first
     * constant until set.
     */
    val flags: HashMap<Any, Any> = hashMapOf(
        EnumFlagKey(YGAlign::class, justifyOffset) to YGAlign.YGAlignFlexStart,
        EnumFlagKey(YGAlign::class, alignItemsOffset) to YGAlign.YGAlignStretch
    )

    /**
     * This field is private, but getCachedLayout returns this same instance, so callers can still
     * mutate it.
     */
    private val cachedLayout = YogaValue()
    val lastLayout: YogaValue = YogaValue()
    var pendingLayout: YogaValue = YogaValue()
    var measuredLayout: YogaValue = YogaValue()
    var defaultValue: ValueWrapper = ValueWrapper(ValueWrapper.Payload(0f, YGUnit.YGUnitAuto))

    // Each getter falls back to the first enum constant when no value is stored
    fun getAlignItems(): YGAlign =
        (flags[EnumFlagKey(YGAlign::class, alignItemsOffset)] ?: YGAlign.values().first()) as YGAlign
    fun getAlignSelf(): YGAlign =
        (flags[EnumFlagKey(YGAlign::class, alignSelfOffset)] ?: YGAlign.values().first()) as YGAlign
    fun getAlignContent(): YGAlign =
        (flags[EnumFlagKey(YGAlign::class, YGStyle.justifyOffset)] ?: YGAlign.values().first()) as YGAlign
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

    companion object {
        /**
         * Each offset adds the count for the next enum to the one before it. For example, with
         * counts 2, 3 and 3 for YGDirection, YGFlexDirection and YGJustify, directionOffset is 2,
         * flexDirectionOffset is 5 and justifyOffset is 8. These vals are computed once, when the
         * companion is first initialised.
         */
        val directionOffset = 0 + enumBitCount(YGDirection.values())
        val flexDirectionOffset = directionOffset + enumBitCount(YGFlexDirection.values())
        val justifyOffset = flexDirectionOffset + enumBitCount(YGJustify.values())
        val alignItemsOffset = justifyOffset + enumBitCount(YGAlign.values())
        val alignSelfOffset = alignItemsOffset + enumBitCount(YGAlign.values())
        val alignContentOffset = alignSelfOffset + enumBitCount(YGAlign.values())
        val positionTypeOffset = alignContentOffset + enumBitCount(YGPositionType.values())
        val wrapOffset = positionTypeOffset + enumBitCount(YGWrap.values())
        val overflowOffset = wrapOffset + enumBitCount(YGOverflow.values())
    }
    /**
     * Binds a style, an offset and the enum's constants. UpdateStyleEnumComparer reads flags at
     * (enum class, index) and falls back to enumValues.first(). A getter sees a written value only
     * when both the class and the offset in its key match the ones set here.
     */
    class StyleProperty<T : Enum<T>>(
        val style: YGStyle,
        val index: Int,
        val enumValues: Array<T>
    ) {
        /**
         * The key uses the runtime class of x, not T, so a value of another enum type lands under
         * that type's key at this index.
         */
        fun set(x: Enum<*>) {
            style.flags[EnumFlagKey(x::class, index)] = x
        }
    }
}
