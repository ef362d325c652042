package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.TypeConverter

/**
 * Narrows another value type: a parsed value that fails the predicate is treated like a failed
 * parse.
 */
internal class FilteredValueType(
    val type: JGONodeAttributeValueType<Any>,
    val predicate: (Any) -> Boolean
) : JGONodeAttributeValueType<Any> {
    override fun parse(any: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): Any? {
        val result = type.parse(any, typeConverter, nestedContext)
        return if (result != null && predicate.invoke(result)) {
            result
        } else {
            null
        }
    }

    /**
     * The default is passed through unchanged and is not checked by the predicate.
     */
    override val defaultValue: Any? get() = type.defaultValue
    override fun wrap(any: Any?): ValueTypeWrapper = ValueTypeWrapper(this, any)
}
