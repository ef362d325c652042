/*
 * Base for editable text form fields. It holds focus, edit-text height and enter-key hint
 * attributes alongside font, form-text and validation attribute groups, and exposes all of them
 * through the attribute lookup. Edits enter through onTextEdited and mark the field as
 * user-edited. Once validateValue has run, later edits re-validate, and losing focus after an edit
 * also validates. Pressing enter finds a matching submit box for the same form and queues a
 * submit-form action.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.JGOADSubmitForm
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.box.params.JGOFontAttributes
import com.calreren.sdk.box.params.JGOFormTextAttributes
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.JGOTextValidationAttributes
import com.calreren.sdk.box.params.JGOTextValidator
import com.calreren.sdk.box.params.ParamResolver
import com.calreren.sdk.box.params.PositionValue
import com.calreren.sdk.network.models.JGOTextFieldBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext

abstract class JGOAbstractFormTextBox(
    params: JGOBox.Parameters<JGOTextFieldBoxModel>
) : EditableFormFieldBox(params) {
    var userEdited = false // An edit has been made

    val formTextAttributes = JGOFormTextAttributes(this, params.spec)
    val fontAttributes = JGOFontAttributes(this, params.spec)
    val textValidationAttributes = JGOTextValidationAttributes(this, params.spec)
    /**
     * Focus is not read from the spec: it starts false and is changed only through setChecked.
     */
    val focused = createUnboundAttribute(
        key = JGONodeAttributeKey.FORMFIELDBOX_FOCUSED,
        type = JGONodeAttributeValueType.BooleanType,
        defaultValue = false
    )
    /**
     * Its value is computed by EditTextHeightResolver for each context rather than taken from the
     * model.
     */
    val editTextHeight = createDefaultAttribute(
        this,
        JGONodeAttributeKey.FORMFIELDBOX_EDITTEXT_HEIGHT,
        type = JGONodeAttributeValueType.UFLOAT_TYPE,
        resolver = EditTextHeightResolver
    )
    /**
     * Spec values are matched by jsonValue, and an empty value maps to NONE.
     */
    val enterKeyHint = createAttribute(
        model = params.spec.enterKeyHint,
        key = JGONodeAttributeKey.FORMFIELDBOX_TEXT_ENTER_KEY_HINT,
        type = JGONodeAttributeValueType.EnumType(
            values = JGOEnterKeyHint.values(),
            key = { it.jsonValue },
            emptyValue = JGOEnterKeyHint.NONE
        ),
        defaultValue = JGOEnterKeyHint.NONE
    )

    /**
     * Validating only when focus is lost after a user edit means a field the user never touched is
     * not flagged on blur.
     */
    fun setChecked(checked: Boolean) {
        // After destruction the call is ignored, so focus is not written.
        if (destroyed) return

        this.focused.value = checked
        if (!checked && userEdited) {
            validateValue(null)
        }
    }

    /**
     * A null value means the stored current value is checked, or "" if that is null. Setting
     * validated makes every later onTextEdited re-validate. The result is true only when no
     * validator rejects the text, so an empty validator list gives true.
     */
    override fun validateValue(value: String?): Boolean {
        validated = true

        val actualValue = value ?: (currentValue.value ?: "")

        return with(textValidationAttributes) {
            val context = JGOExpressionContext.EMPTY
            val validationContext = JGOTextValidator.ValidationContext(box, context)
            val validators = provideValidators(context)

            val valid =
                validators.none {
                    !it.validate(actualValue, validationContext)
                }

            // The same result is written to the valid attribute and returned.
            valid.also { this.valid.value = it }
        }
    }

    /**
     * Max length, allowed characters and validators are written as raw values into the validation
     * group. All other keys fall through to the parent.
     */
    override fun onAttributeChanged(attrKey: JGONodeAttributeKey, value: Any?) {
        val changed =
            with(textValidationAttributes) {
                when (attrKey) {
                    JGONodeAttributeKey.BOX_MAXLENGTH -> {
                        this.maxLength.setRawValue(value)
                        true
                    }
                    JGONodeAttributeKey.FORMFIELDBOX_ALLOWEDCHARS -> {
                        this.allowedChars.setRawValue(value)
                        true
                    }
                    JGONodeAttributeKey.FORMFIELDBOX_VALIDATORS -> {
                        this.validators.setRawValue(value)
                        true
                    }
                    else -> false
                }
            }
        if (changed) return

        super.onAttributeChanged(attrKey, value)
    }

    /**
     * The three attribute groups are appended after the parent's providers.
     */
    override val attributeProviders: Sequence<JGOAttributeProvider>
        get() =
            super.attributeProviders +
                sequenceOf(fontAttributes, formTextAttributes, textValidationAttributes)

    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? =
        when (attrKey) {
            JGONodeAttributeKey.FORMFIELDBOX_EDITTEXT_HEIGHT -> editTextHeight
            JGONodeAttributeKey.FORMFIELDBOX_FOCUSED -> focused
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_ENTER_KEY_HINT -> enterKeyHint
            else -> super.findAttribute(attrKey)
        }

    fun onEnterKeyPress() {
        // A blank form ID is treated the same as a missing one.
        val formId = this.formId.value?.takeIf { it.isNotBlank() }
        if (formId == null) {
            params.scene.context.logger.log("JGOAbstractFormTextBox", null, { "onEnterKeyPress(): Missing form ID" })
            return
        }

        // The search covers the whole root scene, so a submit box outside this subtree still
        // counts.
        val descendants = params.scene.rootScene.tree.flatMap { it.box.tree }
        // Tree order decides the winner: the first visible, pressable submit box with an equal
        // form ID is used.
        val submitButton: FormSubmitBox? =
            descendants
                .mapNotNull { it as? FormSubmitBox }
                .filter { it.formId.value == formId && it.isVisibleInTree() && it.isPressable() }
                .firstOrNull()

        if (submitButton == null) {
            params.scene.context.logger.log("JGOAbstractFormTextBox", null, { "onEnterKeyPress(): No active submit buttons" })
            return
        }

        params.scene.context.actionQueue.enqueueTypedAction(
            JGOActionType.SUBMIT_FORM, JGOADSubmitForm(submitButton)
        )
    }

    /**
     * The value is edited first, so that the re-validation with null checks the stored value.
     */
    fun onTextEdited(text: String) {
        this.editValue(text)
        userEdited = true
        if (this.validated) {
            validateValue(null)
        }
    }

    /**
     * Height is padding plus the edit-text height, so top 8, bottom 8 and a 20 high font give 36.
     */
    override fun provideContentHeight(size: JGOInsetAttribute, context: JGOExpressionContext): Float {
        val padding = insetAttributes
        val paddingTop = padding.paddingTop.evaluate(context).toFloat()
        val paddingBottom = padding.paddingBottom.evaluate(context).toFloat()

        val editTextHeight = this.editTextHeight.evaluate(context)

        return paddingTop + paddingBottom + editTextHeight
    }

    /**
     * A null value is stored as "".
     */
    override fun transformValue(value: String?): String = value ?: ""

    companion object {
        // Visible boxes take the line height of their font; hidden ones keep the attribute's own value.
        object EditTextHeightResolver : ParamResolver<Float, JGOBox> {
            override fun resolve(box: JGOBox, attr: JGONodeAttribute<*, *>, context: JGOExpressionContext): Float {
                // A box of any other type makes this cast throw.
                val textBox = box as JGOAbstractFormTextBox
                return if (box.isVisible(context)) {
                    val boxParams = box.params
                    boxParams.scene.context.rootLayoutSpec.readFontScale(context)
                    boxParams.scene.context.layoutMeasurement.measureFontHeight(textBox.fontAttributes.toFontParams(context))
                } else {
                    // A hidden box takes the attribute type's default.
                    attr.valueType.defaultValue() as Float
                }
            }

            override val type: PositionValue
                get() = PositionValue.BuiltinValue
        }
    }
}
