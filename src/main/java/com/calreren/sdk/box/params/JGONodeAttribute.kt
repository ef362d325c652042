/*
 * Holds one attribute value of a node, either set directly or computed by an optional
 * ParamResolver inside a JGOExpressionContext. Reads go through getValue, which re-evaluates or
 * returns the stored value depending on GetValueType and the changed flag. evaluate2 guards
 * against self-recursion with the context's stack of node/key pairs, and evaluate also registers
 * the reading attribute as an observer. Writes go through updateValue, which parses raw input with
 * valueType and notifies only on a real change.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.AttributeHolder
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.VariableBox2
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.parsers.JGOExpressionContext

class JGONodeAttribute<ValueT, NodeT: AttributeHolder>(
    val node: NodeT,
    val key: JGONodeAttributeKey,
    val valueType: JGONodeAttributeValueType<ValueT>,
    val evaluator: ParamResolver<ValueT, NodeT>?,
    @JvmField var value: ValueT,
) : ExpressionEvaluator {
    enum class GetValueType {
        EVAL,
        CACHED_VALUE,
        EVAL_IF_NEEDED,
    }

    companion object {
        /**
         * Stores the parsed value only if it differs from the current one, so an equal value
         * neither sets changed nor notifies. After a real change, EVAL_IF_NEEDED reads return the
         * stored value without evaluating.
         */
        fun <ValueT, NodeT: AttributeHolder> updateValue(
            attribute: JGONodeAttribute<ValueT, NodeT>,
            rawValue: Any?,
            notify: Boolean = true,
            forRemote: Boolean = false,
        ) {
            val parsed = attribute.valueType.parseWithContext(rawValue, attribute.node.stateScope)

            if (attribute.value != parsed) {
                attribute.value = parsed
                attribute.changed = true

                if (notify) {
                    attribute.notifyChanged(forRemote = forRemote)
                }
            }
        }
    }

    /**
     * Without an evaluator, the stored value is the result. Otherwise this node/key pair is pushed
     * onto a copy of the stack. If A's evaluator reads B and B's reads A, the stack goes [A], then
     * [A, B]; A is then found, so the inner read logs and gets the type's default value.
     */
    fun evaluate2(context: JGOExpressionContext): ValueT =
        if (evaluator == null) {
            value
        } else {
            val currentItem = Pair(node, key)
            // A node/key pair already on the stack means the evaluation recursed into itself
            val newContext = context.takeUnless { it.stack.contains(currentItem) }
                ?.copy(stack = context.stack + currentItem)

            if (newContext == null) {
                node.env.logger.log("JGONodeAttribute", null) { "Recursion evaluating $this: ${context.toString(true)}" }
                valueType.defaultValue()
            } else {
                valueType.parseWithDefault(evaluator.resolve(node, this, newContext), node.stateScope, newContext)
            }
        }

    // Local cache of last value so we don't have to evaluate everytime we access a value that has not changed
    var changed = false

    fun getValue(): ValueT {
        return getValue(GetValueType.EVAL_IF_NEEDED)
    }

    fun getValue(
        getValueType: GetValueType,
        expressionContext: JGOExpressionContext = JGOExpressionContext.EMPTY
    ): ValueT {
        val reeval = when (getValueType) {
            GetValueType.EVAL -> true
            GetValueType.CACHED_VALUE -> false
            GetValueType.EVAL_IF_NEEDED -> !changed
        }

        // The cache is updated only when the context has no widths, so a result computed for a
        // widths context never replaces the stored value.
        return if (reeval) {
            evaluate2(expressionContext).also { newValue ->
                if (expressionContext.widths.isEmpty()) {
                    value = newValue
                    changed = true
                }
            }
        } else {
            value
        }
    }

    override fun evaluate(context: JGOExpressionContext): ValueT {
        val result = getValue(GetValueType.EVAL_IF_NEEDED, expressionContext = context)

        // The passed context does not yet contain this attribute, because evaluate2 pushes only
        // onto its copy. Its top entry is therefore the attribute reading this one, and that
        // reader is registered as an observer of this key.
        if (context.stack.isNotEmpty() && key != JGONodeAttributeKey.NONE) {
            val theNode = context.getTopNode()
            val theKey = context.getTopAttributeKey()
            node.addObserver(key, theNode, theKey)
        }

        return result
    }

    fun setValue(value: ValueT) {
        updateValue(this, value)
    }

    /** Stores the value; with [ignoreListeners] the observers are not notified. */
    fun setValue(value: ValueT, ignoreListeners: Boolean) = updateValue(this, value, notify = !ignoreListeners)

    /** The current value (getValue), as the animator and image boxes read it. */
    fun get(): ValueT = getValue()

    /** A raw value parsed with the attribute's type (setRawValue); null re-evaluates. */
    fun set(rawValue: Any?) = setRawValue(rawValue)

    fun notifyChanged(forRemote: Boolean) {
        if (node.destroyed) {
            return
        }
        node.unobserve(key, forRemote)
    }

    /**
     * A null raw value with no evaluator keeps the value and only notifies. With an evaluator,
     * null means re-evaluate with an empty context and store the result.
     */
    fun setRawValue(rawValue: Any?) {
        if (rawValue == null && evaluator == null) {
            notifyChanged(forRemote = false)
            return
        }

        val value = rawValue ?: evaluate2(JGOExpressionContext.EMPTY)
        setValue(valueType.parseWithContext(value, node.stateScope))
    }

    /**
     * Also used in the recursion log message. Node types other than these three throw
     * IllegalArgumentException.
     */
    override fun toString(): String {
        return when (node) {
            is JGOBox -> "${node.name}.${key.jsonName}"
            is Variable<*> -> "${node.name}.${key.jsonName}"
            is VariableBox2<*> -> "${node.monitor.name}.${key.jsonName}"
            else -> throw IllegalArgumentException()
        }
    }
}
