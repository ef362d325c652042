package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.TypeConverter

/**
 * Applies a mapper to every non-null parsed value and to the default.
 */
internal class MappedValueType(
    val type: JGONodeAttributeValueType<Any>,
    val mapper: (Any?) -> Any?
) : JGONodeAttributeValueType<Any> {
    /**
     * A failed parse returns null without calling the mapper.
     */
    override fun parse(any: Any?, typeConverter: TypeConverter, nestedContext: JGOExpressionContext): Any? {
        val result = type.parse(any, typeConverter, nestedContext)
        return if (result != null) {
            mapper.invoke(result)
        } else {
            null
        }
    }

    /**
     * The mapper receives the inner default even when that default is null, so it must accept
     * null.
     */
    override val defaultValue: Any?
        get() {
            val default = type.defaultValue
            return mapper.invoke(default)
        }

    override fun wrap(any: Any?): ValueTypeWrapper = ValueTypeWrapper(this, any)
}
