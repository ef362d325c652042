/*
 * Converts one attribute value type into another: the wrapped type parses the input and the mapper
 * converts a non-null result, while a null result passes through without calling the mapper.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.TypeConverter

class MappedValueType<S, T>(
    val type: JGONodeAttributeValueType<S>,
    val mapper: (S) -> T
) : JGONodeAttributeValueType<T> {
    override fun parse(any: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): T? {
        val result = type.parse(any, typeConverter, nestedContext)
        return if (result != null) {
            mapper.invoke(result)
        } else {
            null
        }
    }

    override fun defaultValue(): T {
        // The default is mapped as well, so the mapper must accept the wrapped type's default
        // value.
        val default = type.defaultValue()
        return mapper.invoke(default)
    }

    override fun wrap(value: T): ValueTypeWrapper<T> = ValueTypeWrapper(this, value)
}
