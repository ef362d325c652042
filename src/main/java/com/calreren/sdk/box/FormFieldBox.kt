package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_CURRENTVALUE
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_DEFAULTVALUE
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_ENABLED
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_FORMFIELDID
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_FORMID
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_ROLLBACKVALUE
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOFormFieldBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext

/**
 * Base class for any nodes that provide fields bound to a [JGOFormBox]
 *
 * @see JGOFormBox
 */
abstract class FormFieldBox(parameters: Parameters<out JGOFormFieldBoxModel>)
    : JGOBox(parameters, defaultScrollDirection = JGOScrollDirection.NONE) {

    /**
     * Applied to every current value arriving through onAttributeChanged. The default returns the
     * input unchanged, including null.
     */
    open fun transformValue(value: String?): String? = value

    /**
     * Id of the form that this field belongs to.
     */
    val formId = bindAttribute(
        model = parameters.spec.formId,
        key = FORMFIELDBOX_FORMID,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null
    )

    /**
     * Id of the form field that this field is bound to.
     */
    val formFieldId = bindAttribute(
        model = parameters.spec.formFieldId,
        key = FORMFIELDBOX_FORMFIELDID,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null
    )

    /**
     * [String] representation of the node's initial value.
     */
    val defaultValue = bindAttribute(
        model = parameters.spec.defaultValue,
        key = FORMFIELDBOX_DEFAULTVALUE,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null
    )

    /**
     * [String] representation of the original value. This is preferred over [defaultValue]
     * by [resolveFallbackValue].
     */
    val rollbackValue = bindAttribute(
        model = parameters.spec.rollbackValue,
        key = FORMFIELDBOX_ROLLBACKVALUE,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null
    )

    /**
     * [String] representation of the current value.
     */
    val currentValue = createAttribute(
        key = FORMFIELDBOX_CURRENTVALUE,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null
    )

    val enabled = bindAttribute(
        model = parameters.spec.enabled,
        key = FORMFIELDBOX_ENABLED,
        type = JGONodeAttributeValueType.BooleanType.wrap(true),
        defaultValue = true
    )

    /**
     * Set only by validateValue. Nothing in this class resets it to false.
     */
    var validated: Boolean = false

    /**
     * Get fallback value to use in order to return a value from [getEffectiveValue]
     */
    open fun resolveFallbackValue(context: JGOExpressionContext): String? {
        // Rollback wins over default. When both are null this returns null, which
        // getEffectiveValue turns into "".
        return rollbackValue.value ?: defaultValue.value
    }

    /**
     * Get effective value of the field (from its current value, or its fallback value if the current value is empty).
     */
    fun getEffectiveValue(context: JGOExpressionContext): String {
        // Never null. A current value of "x" is returned as is. With "" and rollback "r", the
        // result is "r". With null and no fallback, the result is "".
        return currentValue.evaluate(context).let { value ->
            if (value.isNullOrEmpty()) resolveFallbackValue(context) ?: value else value
        } ?: ""
    }

    /**
     * Helper method allowing for quick checking of a [FormFieldBox]'s enabled state.
     */
    val isEnabled : Boolean
        get() = enabled.value

    /**
     * Incoming current values are transformed and stored raw. All other keys go to the base class.
     */
    override fun onAttributeChanged(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            FORMFIELDBOX_CURRENTVALUE ->
                currentValue.setRawValue(transformValue(value?.toString()))

            else -> super.onAttributeChanged(attrKey, value)
        }
    }

    /**
     * Method allowing for a [FormFieldBox]'s value to be validated, by overriding.
     */
    open fun validateValue(value: String?): Boolean {
        // Accepts every value and only records that validation ran. Subclasses override this to
        // reject values.
        validated = true
        return true
    }

    /**
     * Resolves each form-field key to its attribute. Any other key defers to the base class.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        return when (attrKey) {
            FORMFIELDBOX_CURRENTVALUE -> currentValue
            FORMFIELDBOX_DEFAULTVALUE -> defaultValue
            FORMFIELDBOX_ROLLBACKVALUE -> rollbackValue
            FORMFIELDBOX_FORMFIELDID -> formFieldId
            FORMFIELDBOX_FORMID -> formId
            FORMFIELDBOX_ENABLED -> enabled
            else -> super.findAttribute(attrKey = attrKey)
        }
    }
}
