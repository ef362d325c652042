/*
 * Reads named members off maps and map entries during expression lookups; this accessor resolves
 * no global names.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.parsers.JGOExpressionContext

// Resolves properties of maps and map entries.
internal object MapPropertyAccessor : JsFieldLookup {
    /**
     * Every global name is handed to throwUnknownGlobal.
     */
    override fun resolveGlobal(context: JGOExpressionContext, globalName: String): Any? =
        JsFieldLookup.LookupErrors.throwUnknownGlobal(globalName, context)

    /**
     * Map entries answer only "key" and "value"; every other receiver type goes to
     * throwUnknownProperty.
     */
    override fun resolveProperty(obj: Any?, token: String, context: JGOExpressionContext): Any? =
        when (obj) {
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                obj as Map<String, Any?>
                try {
                    // getValue throws for an absent key, which triggers the fallback, so a
                    // non-string key such as Int 1 still matches token "1"; a miss there gives
                    // null.
                    obj.getValue(token)
                } catch (e: NoSuchElementException) {
                    // Fall back to matching keys by their string form
                    obj.entries.find { it.key.toString() == token }?.value
                }
            }
            is Map.Entry<*, *> -> when (token) {
                "key" -> obj.key
                "value" -> obj.value
                else -> JsFieldLookup.LookupErrors.throwUnknownProperty(token, context)
            }
            else -> JsFieldLookup.LookupErrors.throwUnknownProperty(token, context)
        }
}
