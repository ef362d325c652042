/*
 * Callable bound to a string; each call ignores its arguments and returns the string trimmed at
 * both ends.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

internal class TrimFunction(
    private val text: String
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        return text.trim()
    }
}
