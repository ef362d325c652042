/*
 * Extracts part of the wrapped text between a start and an end index, where negative indexes count
 * back from the end of the text.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.toIntOrNull

class SubstringFunction(
    val text: String
): JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any {
        var from = 0
        val start = args.getOrNull(0).toIntOrNull()
        if (start != null) {
            from = start
            if (from < 0) from += text.length
            if (from < 0) from = 0
            if (from > text.length) from = text.length
        }
        var to = text.length
        val end = args.getOrNull(1).toIntOrNull()
        if (end != null) {
            to = end
            if (to < 0) to += text.length
        }
        // The end is clamped between from and the length, so an end before the start gives an
        // empty string; "hello" with 1 and -1 gives from 1, to 4, "ell".
        return text.substring(from, to.coerceIn(from, text.length))
    }
}
