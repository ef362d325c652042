package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.TypeConverter

/**
 * Parses like the wrapped type but never supplies a default, so a missing value stays null.
 */
internal class NullDefaultValueType<T>(val type: JGONodeAttributeValueType<T>) : JGONodeAttributeValueType<T?> {
    override fun parse(any: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): T? =
        type.parse(any, typeConverter, nestedContext)

    override fun defaultValue(): T? = null

    override fun wrap(value: T?): ValueTypeWrapper<T?> = ValueTypeWrapper(this, value)
}
