package com.calreren.yoga.internal

import com.calreren.yoga.internal.EnumFlagKey
import kotlin.reflect.KClass

/**
 * Reports whether the stored enum for this field differs from newVal, so true means the value
 * would change.
 */
internal class UpdateStyleEnumComparer(
    private val fieldRef: (YGStyle) -> YGStyle.StyleProperty<*>,
    private val node: YogaNode,
    private val enumClazz: KClass<*>
) : (YGStyle, Enum<*>) -> Boolean {
    override fun invoke(ygStyle: YGStyle, newVal: Enum<*>): Boolean {
        // The field is resolved against the node's own style each call.
        val fieldRef = fieldRef(node.style)
        // Falls back to the first enum constant when no value is stored for this field
        val enumValue = (fieldRef.style.flags[EnumFlagKey(enumClazz, fieldRef.index)] ?: fieldRef.enumValues.first()) as Enum<*>
        return enumValue != newVal
    }
}
