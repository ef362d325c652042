package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.TypeConverter

/**
 * Parses like the wrapped type but never supplies a default, so a missing value stays null.
 */
internal class NullDefaultValueType(val type: JGONodeAttributeValueType<Any>) : JGONodeAttributeValueType<Any> {
    override fun parse(any: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): Any? =
        type.parse(any, typeConverter, nestedContext)

    override val defaultValue: Any? get() = null

    override fun wrap(any: Any?): ValueTypeWrapper = ValueTypeWrapper(this, any)
}
