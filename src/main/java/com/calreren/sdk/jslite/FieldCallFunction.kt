package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

internal class FieldCallFunction(
    private val arg: Any?,
    private val context: JGOExpressionContext,
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        // arg must be a JsCallable; the record becomes the call's only argument.
        val callable = arg as JsCallable
        val argumentList = listOf(it)
        return callable.call(context, argumentList)
    }
}
