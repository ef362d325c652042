/*
 * A callable that ignores its arguments and returns the captured text in upper case under
 * root-locale rules.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import java.util.Locale

class ToUpperCaseFunction(val text: String) : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>): Any? = text.uppercase(Locale.ROOT)
}
