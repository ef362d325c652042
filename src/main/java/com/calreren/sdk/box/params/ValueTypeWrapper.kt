package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.TypeConverter

/**
 * Parses exactly as the wrapped type but replaces its default with the given value.
 */
class ValueTypeWrapper(
    val type: JGONodeAttributeValueType<Any>,
    val value: Any?
) : JGONodeAttributeValueType<Any> {
    override fun parse(any: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): Any? =
        type.parse(any, typeConverter, nestedContext)

    override val defaultValue: Any? get() = value

    /**
     * Wrapping again nests one wrapper inside another, so the outer default wins.
     */
    override fun wrap(any: Any?): ValueTypeWrapper = ValueTypeWrapper(this, any)
}
