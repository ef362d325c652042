/*
 * Wraps one typed setting value, and each variant holds a nullable Boolean, String, Int, Float or
 * Long.
 */
package com.calreren.sdk.persistent

sealed class PropertyValue {
    data class BooleanValue(val value: Boolean?) : PropertyValue()
    data class StringValue(val value: String?) : PropertyValue()
    data class IntValue(val value: Int?) : PropertyValue()
    data class FloatValue(val value: Float?) : PropertyValue()
    data class LongValue(val value: Long?) : PropertyValue()
}
