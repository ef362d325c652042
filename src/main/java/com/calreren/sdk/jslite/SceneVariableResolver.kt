/*
 * Resolves env-variable names for expressions, first in the top node's scene and then among the
 * scope's env variables.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.VariableBox2
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.monitor.JGOVariableScope
import com.calreren.sdk.parsers.JGOExpressionContext

internal class SceneVariableResolver(
    private val scope: ObjectPropertyLookup,
    private val context: JGOExpressionContext,
) : JsPropertyProvider {
    override fun getProperty(token: String): Any? {
        if (token.isBlank()) return null
        val topNode = context.getTopNode()
        // "currentTime" is reserved only when a top node exists, and it returns the monitor's
        // evaluated value.
        if (topNode != null && token == "currentTime") {
            return scope.monitor.evaluate(context)
        }
        val scene = when (topNode) {
            is JGOBox -> topNode.params.scene
            is VariableBox2<*> -> topNode.scene
            else -> null
        }
        // A scene variable counts only if its monitor scope is ENV. Otherwise, or when there is no
        // scene, the env key is searched, and a miss throws.
        val variable = scene?.getVariable(token)
            ?.takeIf { sceneVariable -> sceneVariable.monitor.scope == JGOVariableScope.ENV }
            ?: scope.variables.findVariable(VariableKey.envVariable(token))
            ?: throw JGOJsLookupError.EMPTY
        // Returns the variable object itself, unevaluated.
        return variable
    }
}
