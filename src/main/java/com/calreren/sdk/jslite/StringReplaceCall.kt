/*
 * Replaces only the first literal occurrence, so "a-b-c" with "-" and "+" gives "a+b-c".
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

class StringReplaceCall(
    private val value: String
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? =
        value.replaceFirst(
            oldValue = args.getOrNull(0).toString(),
            newValue = args.getOrNull(1).toString()
        )
}
