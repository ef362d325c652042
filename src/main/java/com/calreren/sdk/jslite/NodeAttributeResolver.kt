/*
 * Resolves names against a node scope. Three reserved names return nested lookup objects or the
 * root scene. Position and size keys collapse onto four stored variables, and any other name is
 * read as a variable of the scope. The nested resolvers receive this resolver's scope and context,
 * so env variables and action results are looked up against the same node.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.parsers.JGOExpressionContext

// The aliases below name the keys that lookupByJsonName gives for each position or size token,
// grouped as ObjectPropertyLookup groups its width and height keys.
private val JGONodeAttributeKey.AttributeKeyLookup.LEFT get() = JGONodeAttributeKey.BOX_BOUNDS_LEFT
private val JGONodeAttributeKey.AttributeKeyLookup.X get() = JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_LEFT
private val JGONodeAttributeKey.AttributeKeyLookup.TOP get() = JGONodeAttributeKey.BOX_BOUNDS_TOP
private val JGONodeAttributeKey.AttributeKeyLookup.Y get() = JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_TOP
private val JGONodeAttributeKey.AttributeKeyLookup.WIDTH get() = JGONodeAttributeKey.BOX_BOUNDS_WIDTH
private val JGONodeAttributeKey.AttributeKeyLookup.SIZE_WIDTH get() = JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_WIDTH
private val JGONodeAttributeKey.AttributeKeyLookup.BOX_WIDTH get() = JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_WIDTH
private val JGONodeAttributeKey.AttributeKeyLookup.HEIGHT get() = JGONodeAttributeKey.BOX_BOUNDS_HEIGHT
private val JGONodeAttributeKey.AttributeKeyLookup.SIZE_HEIGHT get() = JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_HEIGHT
private val JGONodeAttributeKey.AttributeKeyLookup.BOX_HEIGHT get() = JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_HEIGHT

internal class NodeAttributeResolver(
    private val scope: ObjectPropertyLookup,
    private val context: JGOExpressionContext,
) : JsPropertyProvider {
    override fun getProperty(token: String): Any? {
        // Blank tokens, whether empty or whitespace only, return null before any lookup.
        if (token.isBlank()) return null
        return when {
            // Reserved names match without regard to case, so "VARS" works too, and they are
            // checked before attribute keys, so a scope variable with one of these names is never
            // reached here.
            token.equals("vars", ignoreCase = true) -> {
                JsNamedObject("EnvironmentVars", SceneVariableResolver(scope, context))
            }
            token.equals("results", ignoreCase = true) -> {
                JsNamedObject("ActionResults", ActionTypeResolver(scope, context))
            }
            token.equals("rootScene", ignoreCase = true) -> {
                // Returns the current scene object itself, not a wrapper around it.
                scope.sceneRoot.currentScene
            }
            else -> when (JGONodeAttributeKey.lookupByJsonName(token)) {
                // Position and size aliases all read one stored variable, e.g. both "intrinsicLeft" and "left"
                // read "left"; if it is absent the result is null.
                JGONodeAttributeKey.LEFT,
                JGONodeAttributeKey.X -> {
                    scope.variables.getVariable("left")?.evaluate(context)
                }
                JGONodeAttributeKey.TOP,
                JGONodeAttributeKey.Y -> {
                    scope.variables.getVariable("top")?.evaluate(context)
                }
                // Width gathers three keys: bounds width, intrinsic bounds width and inner
                // constraint width.
                JGONodeAttributeKey.WIDTH,
                JGONodeAttributeKey.SIZE_WIDTH,
                JGONodeAttributeKey.BOX_WIDTH -> {
                    scope.variables.getVariable("width")?.evaluate(context)
                }
                JGONodeAttributeKey.HEIGHT,
                JGONodeAttributeKey.SIZE_HEIGHT,
                JGONodeAttributeKey.BOX_HEIGHT -> {
                    scope.variables.getVariable("height")?.evaluate(context)
                }
                else -> {
                    // Any other token, including one that lookupByJsonName does not recognise,
                    // must name a scope variable; otherwise it throws JGOJsLookupError.EMPTY,
                    // whereas the aliases above return null when their variable is unset.
                    val variable = scope.variables.getVariable(token) ?: throw JGOJsLookupError.EMPTY
                    variable.evaluate(context)
                }
            }
        }
    }
}
