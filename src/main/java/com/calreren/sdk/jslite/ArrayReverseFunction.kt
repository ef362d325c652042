package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

internal class ArrayReverseFunction(private val list: List<*>) : JsCallable {
    /**
     * The list is never modified; a new reversed list is returned.
     */
    override fun call(context: JGOExpressionContext, args: List<Any?>): List<Any?> = list.reversed()
}
