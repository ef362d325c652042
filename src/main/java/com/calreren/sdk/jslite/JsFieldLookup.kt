package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

interface JsFieldLookup {
    fun resolveProperty(lhs: Any?, token: String, context: JGOExpressionContext): Any?

    @Throws(JGOJsLookupError::class)
    fun resolveGlobal(context: JGOExpressionContext, globalName: String): Any?

    companion object PropertyPathResolver {
        // Resolves each dot-separated token against the result of the previous one, so "a.b" reads
        // property b of property a of the value.
        fun resolvePath(lookup: JsFieldLookup, value: Any?, path: String?, context: JGOExpressionContext): Any? {
            // A null or empty path returns the value unchanged.
            val parts: Array<String> = if (path.isNullOrEmpty()) {
                emptyArray()
            } else {
                // a path without dots is a single token
                var dotCount = 0
                // This loop only checks whether any dot exists and stops at the first one; it does
                // not count them all.
                for (ch in path) {
                    if (ch == '.') {
                        dotCount++
                        break
                    }
                }
                if (dotCount == 0) arrayOf(path)
                else path.split(".").toTypedArray().let {
                    if (it.isEmpty() || (it.size == 1 && it[0].isEmpty())) emptyArray() else it
                }
            }
            var current = value
            for (token in parts) {
                current = lookup.resolveProperty(current, token, context)
            }
            return current
        }
    }


    /**
     * Both helpers return Nothing, so callers can use them where a value is expected; each always
     * throws EMPTY.
     */
    object LookupErrors {
        fun throwUnknownProperty(token: String, context: JGOExpressionContext): Nothing = throw JGOJsLookupError.EMPTY
        fun throwUnknownGlobal(token: String?, context: JGOExpressionContext): Nothing = throw JGOJsLookupError.EMPTY
    }
}
