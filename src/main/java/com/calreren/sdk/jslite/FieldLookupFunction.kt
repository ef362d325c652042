/*
 * Resolves a string field path against each operand through the object lookup. A lookup error
 * becomes a null result, so one bad record does not stop the whole evaluation.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.parsers.JGOExpressionContext

internal class FieldLookupFunction(
    private val lookup: JGOSpecialFunctionLookup,
    private val arg: Any?,
    private val context: JGOExpressionContext,
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        return try {
            JsFieldLookup.resolvePath(
                lookup = lookup.objectLookup,
                value = it,
                path = arg as String,
                context = context,
            )
        } catch (err: JGOJsLookupError) {
            // The error is reported at content severity; if any link up to the logger is null, it
            // is dropped silently.
            context.getTopNode()?.env?.logger?.report(JGOLogger.ReportedError.Severity.CONTENT, err)
            null
        }
    }
}
