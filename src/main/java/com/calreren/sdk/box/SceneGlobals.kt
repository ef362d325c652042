/*
 * Holds the current global variables by name and tracks which node attributes asked for a name
 * that did not exist yet. Lookups and the swap of the variable map happen under the lifecycle
 * lock, while publishing, teardown of replaced variables and re-notifying waiting attributes run
 * after the lock is released.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.Lockable
import com.calreren.sdk.util.ObservableSubject
import com.calreren.sdk.util.withLock

class SceneGlobals(threads: DispatcherProvider) {
    internal val lock: Lockable = threads.lifecycle
    private var variables = emptyMap<String, VariableBox>()
    private val dirtyNodes = mutableMapOf<AttributeHolder, MutableSet<JGONodeAttributeKey>>()

    /**
     * A box that goes away is dropped, under lock, from the nodes waiting for a variable (boxes)
     * and from the variables it observes (watchers).
     */
    internal val boxes: MutableMap<AttributeHolder, MutableSet<JGONodeAttributeKey>> get() = dirtyNodes
    internal val watchers: Map<String, VariableBox> get() = variables

    private val changeNotifier: ObservableSubject<SceneGlobals> = ObservableSubject()
    internal val notifier: ObservableSubject<SceneGlobals> = changeNotifier

    fun getVariable(name: String): Any? = evaluateVariable(JGOExpressionContext.EMPTY, name)
    fun evaluateVariable(context: JGOExpressionContext, name: String): Any? {
        val expression = lock.withLock {
            val variable = variables[name]
            // A miss is remembered for the top attribute in context: evaluating a missing foo
            // while node N resolves key K records N→{K}, and the next setVariables calls
            // N.onAttributeChanged(K, null) so it re-evaluates.
            if (variable == null && context.getTopAttributeKey() != JGONodeAttributeKey.NONE) {
                val topExpression = context.getTopNode() as? AttributeHolder
                if (topExpression != null) {
                    dirtyNodes.getOrPut(topExpression) { mutableSetOf() }
                        .add(context.getTopAttributeKey())
                }
            }
            variable
        }

        // Evaluation runs outside the lock; an unknown name, or a variable with no default value,
        // yields null.
        return expression?.defaultValue?.evaluate(context)
    }

    /** Drops every global variable, tearing down their boxes as a swap to an empty map does. */
    fun reset() = setVariables(emptyMap())

    fun setVariables(newVariables: Map<String, VariableBox>) {

        val (oldVariables, dirty) = lock.withLock {
            val oldVariables = variables
            variables = newVariables

            // Waiting attributes are copied into a snapshot and cleared, so each is re-notified
            // once and misses recorded during that pass start a fresh set.
            val dirty = dirtyNodes.asSequence()
                .map { (node, attrs) -> node to attrs.toSet() }
                .toMap()
            dirtyNodes.clear()
            oldVariables to dirty
        }
        changeNotifier.publish(this)

        oldVariables.values.forEach {
            it.unobserve(JGONodeAttributeKey.VARIABLE_DEFAULTVALUE, false)
            it.destroy()
        }
        dirty.forEach { (node, attrKeys) ->
            attrKeys.forEach { node.onAttributeChanged(it, null) }
        }
    }
}
