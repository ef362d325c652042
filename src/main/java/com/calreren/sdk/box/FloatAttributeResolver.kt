package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.ValueConversions

/**
 * Utility class for unwrapping float attributes of [box] and pairing each value with a
 * "previous" one.
 */
internal class FloatAttributeResolver(val box: JGOBox) {
    /**
     * Holds the value stored by a persistent read until the next persistent read of the same key
     * removes it. There is at most one entry per key.
     */
    val cache = mutableMapOf<JGONodeAttributeKey, Float>()

    /**
     * @param preResolvedAttr a value that has already been resolved; used instead of evaluating
     * the attribute unless it is null or NaN
     *
     * @param prevValueDefault the "previous" value when none has been stored for the attribute
     *
     * @param isPersistent when true, a read with nothing stored stores the current value and
     * yields [prevValueDefault]; the next read yields the stored value and clears it. When false,
     * nothing is stored and [prevValueDefault] is always the "previous" value.
     */
    fun resolveFloat(
        attribute: com.calreren.sdk.box.params.JGONodeAttributeKey,
        preResolvedAttr: Float?,
        prevValueDefault: Float,
        isPersistent: Boolean
    ): Pair<Float, Float> {
        // NaN counts as "not resolved", so a NaN passed in is replaced by evaluating the
        // attribute.
        val currentValue: Float = if (preResolvedAttr == null || preResolvedAttr.isNaN()) {
            val context = JGOExpressionContext.EMPTY
            // Throws IllegalArgumentException when the evaluated value cannot be read as a Float.
            requireNotNull(ValueConversions.toFloatOrNull(box.evaluateAttribute(attribute, context))) {
                "Could not read $attribute value as Float"
            }
        } else {
            preResolvedAttr
        }
        // Example with persistent reads of 5, then 8, then 3: they return (5, default), then (8,
        // 5), then (3, default).
        val prevValue: Float = if (isPersistent) {
            val cachedValue = cache[attribute]
            if (cachedValue == null) {
                cache[attribute] = currentValue
                prevValueDefault
            } else {
                cache.remove(attribute)
                cachedValue
            }
        } else {
            prevValueDefault
        }

        return Pair(currentValue, prevValue)
    }

    /**
     * The range an animation of [attribute] runs over: from [fromValue] (the attribute's value
     * now, when null) to [toValue]. A toggle stores its start, so the next toggle runs back to it.
     * With no [toValue] the range ends where it starts.
     */
    fun animationRange(
        attribute: JGONodeAttributeKey,
        fromValue: Float?,
        toValue: Float?,
        toggle: Boolean
    ): ClosedFloatingPointRange<Float> {
        val (start, end) = resolveFloat(attribute, fromValue, toValue ?: Float.NaN, toggle)
        return start..(if (end.isNaN()) start else end)
    }
}
