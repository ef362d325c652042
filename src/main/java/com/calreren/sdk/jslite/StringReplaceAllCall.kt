/*
 * Replaces every literal (not regex) occurrence, with both arguments stringified, so "a-b-c" with
 * "-" and "+" gives "a+b+c".
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

class StringReplaceAllCall(
    private val value: String
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? =
        value.replace(
            oldValue = args.getOrNull(0).toString(),
            newValue = args.getOrNull(1).toString()
        )
}
