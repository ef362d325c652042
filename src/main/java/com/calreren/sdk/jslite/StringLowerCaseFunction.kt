/*
 * Returns the wrapped text lowercased with the invariant locale, ignoring arguments.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

class StringLowerCaseFunction(
    val text: String
): JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any {
        return text.lowercase()
    }
}
