/*
 * Callable bound to a string; each call ignores its arguments and returns the string without
 * leading whitespace.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

internal class TrimStartFunction(
    private val text: String
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? {
        return text.trimStart()
    }
}
