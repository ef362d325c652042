/*
 * Inflates an indices value into a map: the nth index becomes the value of the nth property key,
 * resolved against the source by the pair function.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.util.TypeConverter

internal class InflateFunction(
    private val lookup: JGOSpecialFunctionLookup,
    private val sourceKeys: List<String>,
    private val propertyKeys: List<String>,
    private val source: Map<*, *>,
    private val typeConverter: TypeConverter,
) : (Any?) -> Map<String, Any?> {
    override fun invoke(indices: Any?): Map<String, Any?> {
        val indicesSeq = lookup.toSequence(indices)
        // Only the first sourceKeys.size indices are used, so fewer indices give a smaller map and
        // extra ones are ignored.
        return indicesSeq
            .take(sourceKeys.size)
            .mapIndexed(InflatePairFunction(propertyKeys, sourceKeys, source, typeConverter))
            .toMap()
    }
}
