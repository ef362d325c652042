package com.calreren.sdk.box

import attributes.createExpressionAttribute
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

    /**
     * Only a change to the default-value attribute has an effect. It resets that attribute's raw
     * value to null, and other keys are ignored.
     */
    override fun onAttributeChanged(
        attrKey: JGONodeAttributeKey,
        oldValue: Any?
    ) {
        when (attrKey) {
            JGONodeAttributeKey.VARIABLE_DEFAULTVALUE -> defaultValue.setRawValue(null)
            else -> { }
        }
    }
}
