package com.calreren.sdk.jslite

import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.parsers.JGOExpressionContext

internal class ActionTypeResolver(
    private val scope: ObjectPropertyLookup,
    context: JGOExpressionContext,
) : JsPropertyProvider {
    override fun getProperty(token: String): Any? {
        // Unknown action type names give null rather than a lookup error.
        val actionType = JGOActionType.parseOrNull(token) ?: return null
        return scope.infra.read { it[actionType] }
    }
}
