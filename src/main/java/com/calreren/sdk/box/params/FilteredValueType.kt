/*
 * Narrows another value type with a predicate: the wrapped type parses the input, and the result
 * is kept only when it is non-null and passes the predicate, otherwise null comes back.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.TypeConverter

class FilteredValueType<T>(
    val type: JGONodeAttributeValueType<T>,
    val predicate: (T) -> Boolean
) : JGONodeAttributeValueType<T> {
    override fun parse(any: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): T? {
        val result = type.parse(any, typeConverter, nestedContext)
        return if (result != null && predicate.invoke(result)) {
            result
        } else {
            null
        }
    }

    /**
     * The default comes straight from the wrapped type and is never checked by the predicate, so
     * it may be a value that parse would reject.
     */
    override fun defaultValue(): T = type.defaultValue()
    override fun wrap(value: T): ValueTypeWrapper<T> = ValueTypeWrapper(this, value)
}

/** The type with the given default value: `FINITE_DOUBLE_TYPE with 5.0`. */
infix fun <T> JGONodeAttributeValueType<T>.with(default: T): JGONodeAttributeValueType<T> = wrap(default)
