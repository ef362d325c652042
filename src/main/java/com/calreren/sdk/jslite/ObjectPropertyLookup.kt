/*
 * Resolves property reads, and the global names "global" and "env", for the expression engine when
 * the receiver is a box, size resolver, scene, globals object or variable. resolveProperty picks a
 * branch by the receiver's runtime type, then by the token, which is mostly compared ignoring
 * case. Boxes fall back to attribute providers and then to child lookup. Every unmatched case
 * throws JGOJsLookupError.EMPTY, which CompositeLookup catches before trying its next handler, so
 * throwing means "not handled here" while returning null is a final answer. Environment objects
 * wrap this resolver together with the current context.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGOIncludeBox
import com.calreren.sdk.box.JGOPagerBox
import com.calreren.sdk.box.JGOScene
import com.calreren.sdk.box.JGOSizeResolver
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.box.SceneGlobals
import com.calreren.sdk.box.VariableBox2
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_BOUNDS_HEIGHT
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_HEIGHT
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_BOUNDS_INTRINSIC_WIDTH
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_BOUNDS_WIDTH
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_CHILDREN
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_HEIGHT
import com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_WIDTH
import com.calreren.sdk.infra.ActionStore
import com.calreren.sdk.infra.JGOSceneRoot
import com.calreren.sdk.monitor.CurrentTimeProvider
import com.calreren.sdk.monitor.ExpressionEvaluator
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * Resolves javascript properties on boxes, size resolvers, scenes, globals and variables.
 */
@Suppress("ComplexCondition")
class ObjectPropertyLookup(
    val variables: JGOVariableRepository,
    private val globals: SceneGlobals,
    timeProvider: CurrentTimeProvider,
    val sceneRoot: JGOSceneRoot,
    val infra: ActionStore,
) : JsFieldLookup {
    /**
     * The time provider is stored under its ExpressionEvaluator type, so the constructor argument
     * has to implement both.
     */
    val monitor: ExpressionEvaluator = timeProvider

    /**
     * Branches are tested in order, so a receiver that matches several types is handled by the
     * first one that matches.
     */
    override fun resolveProperty(lhs: Any?, token: String, context: JGOExpressionContext): Any? {
        return when {
            lhs is JGOBox -> {
                val box = lhs
                val fromVal: Any? = when {
                    // Tokens are compared ignoring case, so "Parent" and "PARENT" both reach
                    // box.parent; an empty token yields null.
                    token.isEmpty() -> null
                    token.equals("global", ignoreCase = true) -> globals
                    token.equals("env", ignoreCase = true) -> {
                        JsNamedObject("Environment", NodeAttributeResolver(this, context))
                    }
                    token.equals("this", ignoreCase = true) -> box
                    token.equals("scene", ignoreCase = true) -> box.params.scene
                    token.equals("prevSibling", ignoreCase = true) -> box.params.prevSibling
                    token.equals("replicantData", ignoreCase = true) -> {
                        box.replicantRoot()?.params?.replicantSpec?.data
                    }
                    token.equals("replicantIndex", ignoreCase = true) -> {
                        // The ?: return null exits resolveProperty itself, so a box outside any
                        // replicant resolves to null instead of letting later handlers try.
                        box.replicantRoot()?.replicantIndex ?: return null
                    }
                    token.equals("parent", ignoreCase = true) -> box.parent
                    token.equals("included", ignoreCase = true) -> {
                        (box as? JGOIncludeBox)?.scene ?: return null
                    }
                    token.equals("pageIndex", ignoreCase = true) -> {
                        // indexOf gives -1 when the box is not among the pager's current children;
                        // null is returned when there is no pager.
                        box.pager?.currentChildren()?.indexOf(box) ?: return null
                    }
                    token.equals("childIndex", ignoreCase = true) -> {
                        (box.parent as? JGOBox)?.indexOfChild(box) ?: 0
                    }
                    // Only pager boxes match here. A pager with 3 current children yields [0, 1,
                    // 2], while other boxes fall through to the attribute lookup for this token.
                    token.equals("pageIndexes", ignoreCase = true) && box is JGOPagerBox -> {
                        (0 until box.currentChildren().count()).toList()
                    }

                    else -> {
                        // The token is read as an attribute's JSON name. Its provider is used only
                        // when the box has one and the name mapped to a real key rather than NONE.
                        val attr = JGONodeAttributeKey.lookupByJsonName(token)
                        val provider = box.getAttributeValueProvider(attr)
                        if (provider != null && attr != JGONodeAttributeKey.NONE) {
                            provider.evaluate(context)
                        } else {
                            // Otherwise the token is tried as the name of a child.
                            val result = box.findChild(context, token)
                            if (result == null) {
                                // On a miss, the context's current top node and attribute are
                                // registered as observers of this box's BOX_CHILDREN before the
                                // lookup error is thrown.
                                box.addObserver(BOX_CHILDREN, context.getTopNode(), context.getTopAttributeKey())
                                throw JGOJsLookupError.EMPTY
                            } else {
                                result
                            }
                        }
                    }
                }
                fromVal
            }

            // All three width keys go to resolveWidth and all three height keys to resolveHeight;
            // any other key throws.
            lhs is JGOSizeResolver -> {
                val key = JGONodeAttributeKey.lookupByJsonName(token)
                when (key) {
                    BOX_BOUNDS_WIDTH,
                    BOX_BOUNDS_INTRINSIC_WIDTH,
                    BOX_CONSTRAINTS_INNER_WIDTH -> lhs.resolveWidth(context)
                    BOX_BOUNDS_HEIGHT,
                    BOX_BOUNDS_INTRINSIC_HEIGHT,
                    BOX_CONSTRAINTS_INNER_HEIGHT -> lhs.resolveHeight(context)
                    else -> throw JGOJsLookupError.EMPTY
                }
            }
            // Scene members are matched ignoring case, and any unlisted token throws.
            lhs is JGOScene -> {
                when {
                    token.equals("vars", ignoreCase = true) -> {
                        JsNamedObject("SceneVars", SceneBoxProperty(lhs))
                    }
                    token.equals("boxesById", ignoreCase = true) -> {
                        JsNamedObject("BoxesById", SceneBoxByIdProperty(lhs))
                    }
                    token.equals("env", ignoreCase = true) -> {
                        JsNamedObject("Environment", NodeAttributeResolver(this, context))
                    }
                    token.equals("parentScene", ignoreCase = true) -> {
                        lhs.parentScene
                    }
                    token.equals("rootBox", ignoreCase = true) -> {
                        lhs.box
                    }
                    token.equals("rootScene", ignoreCase = true) -> {
                        lhs.rootScene
                    }
                    token.equals("contentId", ignoreCase = true) -> {
                        lhs.contentId
                    }
                    // The include box's evaluated params take precedence over the scene's own
                    // value model. If both give null, NullSceneParameters is returned, so scripts
                    // get an empty map rather than null.
                    token.equals("params", ignoreCase = true) -> {
                        val includeBox = lhs.includeBox
                        val params = if (includeBox != null) {
                            includeBox.includeParams.evaluate(context)
                        } else {
                            lhs.valueModel?.value
                        }

                        params ?: NullSceneParameters
                    }
                    token.equals("instanceId", ignoreCase = true) -> {
                        lhs.instanceId
                    }
                    // Always false for every scene.
                    token.equals("isRendered", ignoreCase = true) -> {
                        false
                    }
                    token.equals("sceneTemplate", ignoreCase = true) -> {
                        lhs.template
                    }
                    token.equals("templateId", ignoreCase = true) -> {
                        lhs.templateId
                    }
                    else -> {
                        throw JGOJsLookupError.EMPTY
                    }
                }
            }
            // The token is evaluated as a variable name through the globals given to the
            // constructor.
            lhs is SceneGlobals -> {
                globals.evaluateVariable(context, token)
            }
            // Plain variables expose only lastValue and lastUpdated. An empty token gives null and
            // any other token throws.
            lhs is Variable<*> -> {
                val variable = lhs
                when {
                    token.isEmpty() -> {
                        null
                    }
                    token.equals("lastValue", ignoreCase = true) -> {
                        variable.evaluate(context)
                    }
                    token.equals("lastUpdated", ignoreCase = true) -> {
                        variable.getLastUpdated(context)
                    }
                    else -> {
                        throw JGOJsLookupError.EMPTY
                    }
                }
            }
            lhs is VariableBox2<*> -> {
                val v = lhs as VariableBox2<*>
                when {
                    token.isEmpty() -> {
                        null
                    }
                    token.equals("lastValue", ignoreCase = true) -> {
                        // The raw last value is converted by the variable's value type in the
                        // monitor's context. A null raw value skips conversion and stays null.
                        val monitor = v.monitor
                        monitor.lastValueAttribute.evaluate(context)
                            ?.let { v.valueType.convertValue(it, monitor.context) }
                    }
                    // Unlike lastValue, the default is passed to convertValue even when it
                    // evaluates to null.
                    token.equals("defaultValue", ignoreCase = true) -> {
                        v.valueType.convertValue(v.defaultValue.evaluate(context), v.monitor.context)
                    }
                    token.equals("lastUpdated", ignoreCase = true) -> {
                        v.monitor.getLastUpdated(context)
                    }
                    token.equals("ttl", ignoreCase = true) -> {
                        // Whole seconds, truncated: a ttl of 90.7 seconds gives 90.
                        v.ttl.inWholeSeconds
                    }
                    token.equals("scene", ignoreCase = true) -> {
                        v.scene
                    }
                    else -> {
                        throw JGOJsLookupError.EMPTY
                    }
                }
            }
            else -> {
                throw JGOJsLookupError.EMPTY
            }
        }
    }

    /**
     * Global names match exactly and case-sensitively, unlike property tokens, so "Global" throws
     * here and CompositeLookup moves on.
     */
    override fun resolveGlobal(context: JGOExpressionContext, globalName: String): Any? {
        return when (globalName) {
            "global" -> globals
            "env" -> JsNamedObject("Environment", NodeAttributeResolver(this, context))
            else -> throw JGOJsLookupError.EMPTY
        }
    }

    /** Read-only, always empty map returned as the parameters of a scene that has none. */
    object NullSceneParameters : Map<Any, Any> {
        /**
         * Every Map member forwards to this empty map, so size is 0 and get returns null for any
         * key.
         */
        private val backing = emptyMap<Any, Any>()
        override val entries get() = backing.entries
        override val keys get() = backing.keys
        override val values get() = backing.values
        override val size get() = backing.size
        override fun isEmpty() = backing.isEmpty()
        override fun containsKey(key: Any) = backing.containsKey(key)
        override fun containsValue(value: Any) = backing.containsValue(value)
        override fun get(key: Any) = backing[key]
        /**
         * Prints a label instead of the {} that an ordinary empty map shows.
         */
        override fun toString() = "[null scene parameters]"
    }
}
