/*
 * Percent-encodes the first argument's string form as a URL parameter, with spaces as %20; a
 * missing or null argument gives an empty string.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext
import io.ktor.http.encodeURLParameter

object UrlEncodeFunction : JsCallable {
    override fun call(context: JGOExpressionContext, args: List<Any?>) =
        args.getOrNull(0)?.toString()?.encodeURLParameter(spaceToPlus = false) ?: ""
}
