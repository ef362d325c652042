package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import util.CollectionUtil

internal class FieldCallFunction(
    private val arg: Any?,
    private val context: JGOExpressionContext,
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        // arg must be a JsCallable; the record becomes the call's argument list.
        val callable = arg as JsCallable
        val argumentList = CollectionUtil.toArgumentList(it)
        return callable.call(context, argumentList)
    }
}
