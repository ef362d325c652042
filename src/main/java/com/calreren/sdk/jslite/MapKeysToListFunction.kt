/*
 * Projects an operand into a list of each key function's result, in order.
 */
package com.calreren.sdk.jslite

internal class MapKeysToListFunction(
    private val keys: List<(Any?) -> Any?>,
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = keys.map { key -> key(it) }
}
