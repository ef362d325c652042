/*
 * Tests whether the bound text contains the first argument's string form; a missing argument tests
 * for "null".
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

internal class JsStringContainsFunction(private val text: String) : JGOJsCallable {
    override fun JGOExpressionContext.invoke(args: List<Any?>): Any? =
        text.contains(args.getOrNull(0).toString())
}
