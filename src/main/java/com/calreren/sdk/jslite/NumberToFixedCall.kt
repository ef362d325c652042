package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.StringUtils
import com.calreren.sdk.util.toIntOrNull

class NumberToFixedCall(
    private val value: JGOJsNumber
) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? =
        StringUtils.formatFixedDecimals(
            value = value.toFloat(),
            digits = args.getOrNull(0).toIntOrNull() ?: 0
        )
}
