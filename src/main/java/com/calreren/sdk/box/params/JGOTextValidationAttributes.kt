/*
 * Groups a form text box's validation attributes (max length, allowed characters, validator spec,
 * a valid flag and a computed validation list) and returns them by key through findAttribute. The
 * validation list is resolved by a built-in provider, which reads the box's current value, builds
 * validators from the other attributes through provideValidators, and reports each validator's
 * type, description and result.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOAbstractFormTextBox
import com.calreren.sdk.box.JGOAttributeProvider
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.network.models.JGOTextFieldBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext

class JGOTextValidationAttributes(
    val box: JGOAbstractFormTextBox,
    spec: JGOTextFieldBoxModel
) : JGOAttributeProvider {
    companion object {
        private val defaultMaxLength = JGONodeAttributeValueType.UIntType.wrap(-1)
        private object ValidatorsValueProvider : ParamResolver<List<Map<String, Any?>>, JGOBox> {
            override fun resolve(
                box: JGOBox,
                attr: JGONodeAttribute<*, *>,
                context: JGOExpressionContext
            ): List<Map<String, Any?>> {
                val textBox = box as JGOAbstractFormTextBox
                // A null current value is checked as the empty string, so every validator still
                // gets a string.
                val value = textBox.currentValue.evaluate(context) ?: ""
                val attributes = textBox.textValidationAttributes
                attributes.validators.evaluate(context)
                // Bundles the text box with the expression context so that validators can read
                // both.
                val validationContext = JGOTextValidator.ValidationContext(textBox, context)
                // One entry per validator with its type, description and result for the current value
                return attributes.provideValidators(context)
                    .map { validator ->
                        mapOf(
                            "type" to validator.type,
                            "description" to validator.describe(),
                            "valid" to validator.validate(value, validationContext)
                        )
                    }
            }

            override val type: PositionValue = PositionValue.BuiltinValue
        }
    }

    val maxLength = box.createAttribute(spec.formMaxLength, JGONodeAttributeKey.BOX_MAXLENGTH, JGOTextValidationAttributes.defaultMaxLength)
    val allowedChars = box.createAttribute(spec.formAllowedChars, JGONodeAttributeKey.FORMFIELDBOX_ALLOWEDCHARS, JGONodeAttributeValueType.StringType, null)
    val validators = box.createAttribute(spec.formValidators, JGONodeAttributeKey.FORMFIELDBOX_VALIDATORS, JGONodeAttributeValueType.StringType, null)
    /**
     * Unbound, with a default of true; nothing in this file writes it.
     */
    val valid: JGONodeAttribute<Boolean, JGOBox> = box.createUnboundAttribute(
        JGONodeAttributeKey.FORMFIELDBOX_VALID,
        JGONodeAttributeValueType.BooleanType,
        true
    )

    /**
     * The empty list is the type's default, and the value comes from ValidatorsValueProvider on
     * each resolve.
     */
    val validation: JGONodeAttribute<List<Map<String, Any?>>, JGOBox> = JGOBox.createDefaultAttribute(
        box,
        JGONodeAttributeKey.FORMFIELDBOX_VALIDATION,
        JGONodeAttributeValueType.GenericType<List<Map<String, Any?>>>(emptyList()),
        ValidatorsValueProvider
    )

    /**
     * Keys that are not handled here return null.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        JGONodeAttributeKey.FORMFIELDBOX_ALLOWEDCHARS -> allowedChars
        JGONodeAttributeKey.BOX_MAXLENGTH -> maxLength
        JGONodeAttributeKey.FORMFIELDBOX_VALIDATORS -> validators
        JGONodeAttributeKey.FORMFIELDBOX_VALID -> valid
        JGONodeAttributeKey.FORMFIELDBOX_VALIDATION -> validation
        else -> null
    }

    /**
     * Rebuilds the validators on every call from the current values of validators, allowedChars
     * and maxLength, passing a null allowedChars as "". Parse errors sent to the callback are
     * logged as warnings that name the box id.
     */
    fun provideValidators(context: JGOExpressionContext) = JGOTextValidator.createValidators(
        validators.evaluate(context),
        allowedChars.evaluate(context) ?: "",
        maxLength.evaluate(context)
    ) { parseError ->
        box.params.scene.services.logger.warn("JGOFormFieldValidationParams", null) {
            "Error parsing " + box.boxId + ".validators " + parseError
        }
    }
}
