/*
 * Maps one positional value to a property entry, looking it up in the source list for that
 * position when there is one.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.util.ValueConversions

internal class InflatePairFunction(
    private val propertyKeys: List<String>,
    private val sourceKeys: List<String>,
    private val source: Map<*, *>,
    private val typeConverter: TypeConverter,
) : (Int, Any?) -> Pair<String, Any?> {
    override fun invoke(index: Int, value: Any?): Pair<String, Any?> {
        val property = propertyKeys[index]
        val sourceId = sourceKeys[index]
        val sourceItem = source[sourceId]

        // Example: with source {"a": [x, y]}, sourceKeys ["a"] and value 1, the property maps to
        // y; without a list the value is kept unchanged.
        return if (sourceItem !is List<*>) {
            property to value
        } else {
            val sourceItemIndex = ValueConversions.toNumber(value)
            // A value that does not convert to a number gives null, while a number outside the
            // list bounds throws.
            val item = if (sourceItemIndex != null) {
                sourceItem[sourceItemIndex.toInt()]
            } else {
                null
            }
            property to item
        }
    }
}
