/*
 * Splits the wrapped text by the first argument, with an optional second argument capping how many
 * parts are produced.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toIntOrNull

class StringSplitFunction(
    val text: String
): JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        val separator = args.getOrNull(0)?.toString()
        return when {
            separator == null -> arrayOf(text)
            // An empty separator yields one Char per character.
            separator == "" -> text.toCharArray().toTypedArray()
            else -> {
                // A negative limit becomes 0, which returns no parts; an absent limit passes 0 to
                // split, which means unlimited. With limit 2, "a,b,c" gives ["a", "b,c"].
                val limit = args.getOrNull(1).toIntOrNull()?.let { if (it < 0) 0 else it }
                when (limit) {
                    0 -> emptyList<String>()
                    else -> text.split(separator, limit = limit ?: 0)
                }
            }
        }
    }
}
