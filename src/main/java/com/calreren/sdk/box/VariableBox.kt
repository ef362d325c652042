/*
 * Variable node holding a single default-value attribute built from a value model, which may be a
 * caret expression parsed by the given parser; the node's environment is the logger context it was
 * built with.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeValueType
import app.expression.ExpressionParser
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.network.models.JGOValueModel

class VariableBox(
    model: JGOValueModel?,
    private val nodeContext: LoggerContext,
    expressionParser: ExpressionParser
) : AttributeHolder() {
    override val env: LoggerContext
        get() = nodeContext

    val defaultValue: JGONodeAttribute<Any?, VariableBox> = createExpressionAttribute(
        model = model,
        attrKey = JGONodeAttributeKey.VARIABLE_DEFAULTVALUE,
        parser = expressionParser
    )

    override fun onAttributeChanged(
        attrKey: JGONodeAttributeKey,
        oldValue: Any?
    ) {
        when (attrKey) {
            // Any change to the default value sets its raw value to null; other keys are ignored.
            JGONodeAttributeKey.VARIABLE_DEFAULTVALUE -> defaultValue.setRawValue(null)
            else -> { }
        }
    }
}

/**
 * A model string with a leading caret is an expression, evaluated on each read; any other model
 * value is the attribute's value as it stands.
 */
internal fun <NodeT : AttributeHolder> NodeT.createExpressionAttribute(
    model: JGOValueModel?,
    attrKey: JGONodeAttributeKey,
    parser: ExpressionParser
): JGONodeAttribute<Any?, NodeT> {
    val raw = model?.value
    if (raw is String && raw.startsWith('^')) {
        // For "^a+1" the raw string goes to a parsed value and the static default is null.
        val evaluator = com.calreren.sdk.box.params.ParsedAttributeValue<Any?, NodeT>(raw, com.calreren.sdk.box.params.PositionValue.CustomValue, parser)
        return JGONodeAttribute(this, attrKey, JGONodeAttributeValueType.AnyType, evaluator, null)
    }
    // Non-caret values, such as "5", a number or a null model, are stored as the static value with
    // no evaluator.
    return JGONodeAttribute(this, attrKey, JGONodeAttributeValueType.AnyType, null, raw)
}
