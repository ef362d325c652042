/*
 * Resolves members of string values and the String global. The length token gives the character
 * count, method names give callables bound to that string, and the String global resolves to
 * ToStringCall.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.jslite.JsFieldLookup.LookupErrors.throwUnknownGlobal
import com.calreren.sdk.jslite.JsFieldLookup.LookupErrors.throwUnknownProperty
import com.calreren.sdk.parsers.JGOExpressionContext

internal object StringPropertyResolver : JsFieldLookup {
    override fun resolveProperty(o: Any?, token: String, context: JGOExpressionContext): Any? {
        // Any receiver that is not a string throws before the token is checked.
        val value = if (o !is String) throwUnknownProperty(token, context) else o
        // slice and substring map to the same callable, and unknown tokens return null rather than
        // throwing, unlike a receiver of the wrong type.
        return when (token) {
            "length" -> value.length
            "trim" -> TrimFunction(value)
            "toLowerCase" -> StringLowerCaseFunction(value)
            "toUpperCase" -> ToUpperCaseFunction(value)
            "trimEnd" -> JsTrimEndFunction(value)
            "trimStart" -> TrimStartFunction(value)
            "slice", "substring" -> SubstringFunction(value)
            "startsWith" -> JsStringStartsWithFunction(value)
            "endsWith" -> JsStringEndsWithFunction(value)
            "includes" -> StringIncludesCall(value)
            "indexOf" -> StringIndexOfCall(value)
            "lastIndexOf" -> StringLastIndexOfCall(value)
            "padStart" -> StringPadStartCall(value)
            "padEnd" -> StringPadEndCall(value)
            "split" -> StringSplitFunction(value)
            "replace" -> StringReplaceCall(value)
            "replaceAll" -> StringReplaceAllCall(value)
            else -> null
        }
    }

    /**
     * Only the exact name String is accepted; any other global name throws a lookup error.
     */
    override fun resolveGlobal(context: JGOExpressionContext, token: String): Any? {
        if (token != "String") throwUnknownGlobal(token, context)
        return ToStringCall
    }

}
