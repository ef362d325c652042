/*
 * Replaces only the default of a value type: parsing goes to the wrapped type, while defaultValue
 * returns the stored value. Wrapping again nests a new wrapper around this one, so the newest
 * value becomes the default.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.TypeConverter

class ValueTypeWrapper<T>(
    val type: JGONodeAttributeValueType<T>,
    val value: T
) : JGONodeAttributeValueType<T> {
    override fun parse(any: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): T? =
        type.parse(any, typeConverter, nestedContext)

    override fun defaultValue(): T = value

    override fun wrap(value: T): ValueTypeWrapper<T> = ValueTypeWrapper(this, value)
}
