/*
 * Holds per-node layout state: counters, a flags map whose keys are EnumFlagKey objects or plain
 * Ints, float lists for layout values, margin, padding and border, two NaN-seeded pairs, and eight
 * preallocated MeasureInput objects. The list getters return the backing lists themselves, so
 * writes through them change this state.
 */
package com.calreren.yoga.internal

import app.support.AppUtils.Companion.enumBitCount
import com.calreren.yoga.internal.enums.YGDirection
import com.calreren.yoga.internal.EnumFlagKey

class LayoutState {
    var measureDepth: Int = 0
    var childIndex: Int = 0
    var childCount: Int = 0
    val flags: HashMap<Any, Any> = hashMapOf()
    private val layoutValues: ArrayList<Float> = arrayListOf(0f, 0f, 0f, 0f)
    private val bounds: ArrayList<Float> = arrayListOf(Float.NaN, Float.NaN)
    val margin: ArrayList<Float> = arrayListOf(0f, 0f, 0f, 0f)
    val padding: ArrayList<Float> = arrayListOf(0f, 0f, 0f, 0f)
    val border: ArrayList<Float> = arrayListOf(0f, 0f, 0f, 0f)
    private val dimensions: ArrayList<Float> = arrayListOf(Float.NaN, Float.NaN)
    var style: YogaValue = YogaValue()
    private var direction: YGDirection = YGDirection.YGDirectionInherit
    /**
     * Eight distinct MeasureInput instances are created once at construction, so indexes 0 to 7
     * are valid.
     */
    val edges = ArrayList<MeasureInput>(8).apply {
        repeat(8) { add(MeasureInput()) }
    }
    val scratch = MeasureInput()

    fun getDirection(): YGDirection =
        (flags[EnumFlagKey(YGDirection::class, 0)] ?: YGDirection.values().first()) as YGDirection

    /**
     * Looks up the plain Int key dirtyFlagKey and gives false when it is absent; any non-Boolean
     * stored there makes the cast throw.
     */
    fun isDirty(): Boolean = flags.getOrElse(dirtyFlagKey) { false } as Boolean

    fun getBounds(): ArrayList<Float> = dimensions

    /**
     * Width and height found by the latest measuring of the node; getBounds() takes them over when
     * the node is laid out.
     */
    fun getMeasuredDimensions(): ArrayList<Float> = bounds

    fun getLayoutValues(): ArrayList<Float> = layoutValues

    companion object {
        val directionCount = 0 + enumBitCount(YGDirection.values())
        val dirtyFlagKey = directionCount + 1 + 1
    }
}
