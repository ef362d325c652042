package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_CURRENTVALUE
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_DEFAULTVALUE
import com.calreren.sdk.network.models.JGOFormFieldBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext

abstract class EditableFormFieldBox(
    parameters: Parameters<out JGOFormFieldBoxModel>
) : FormFieldBox(parameters = parameters) {

    var edited: Boolean = false

    /**
     * The default value is not a fallback here. Layout and default invalidation already copy it
     * into currentValue.
     */
    override fun resolveFallbackValue(context: JGOExpressionContext): String? {
        return rollbackValue.value
    }

    /**
     * Helper method which allows for the value for an [EditableFormFieldBox] to be updated and subsequently
     * saves its state.
     */
    fun editValue(newValue: String?) {
        // Edits after destruction are dropped, so no instance state is saved for a destroyed node.
        if (destroyed) return
        edited = true
        currentValue.setValue(newValue)
        saveInstanceState()
    }

    /**
     * Layout resets currentValue to the transformed default unless the field was edited.
     */
    override fun onLayoutChanged() {
        if (edited) return
        val rawValue = transformValue(defaultValue.value)
        currentValue.value = rawValue
    }

    /**
     * Marks the field as edited when [currentValue] changes.
     */
    override fun onAttributeChanged(attrKey: JGONodeAttributeKey, value: Any?) {
        // The base class stores the transformed value first. Then the field is marked edited and
        // its state is saved.
        super.onAttributeChanged(attrKey, value)
        when (attrKey) {
            FORMFIELDBOX_CURRENTVALUE -> {
                edited = true
                saveInstanceState()
            }
            else -> {}
        }
    }

    override fun invalidateAttribute(key: JGONodeAttributeKey, force: Boolean) {
        when (key) {
            // Once edited is set, later default changes no longer overwrite the user's value.
            FORMFIELDBOX_DEFAULTVALUE -> {
                // Update current value with the default value unless the value was edited on device
                if (!edited) {
                   val value = transformValue(defaultValue.value)
                    currentValue.value = value
                }
            }
            else -> super.invalidateAttribute(key, force)
        }
    }

    override fun createInstanceState(): JGOBoxInstanceState {
        return JGOFormFieldBoxState(currentValue.value)
    }

    /**
     * A restored value counts as an edit, so default invalidation will not replace it. States of
     * any other type are ignored.
     */
    override fun restoreInstanceState(state: JGOBoxInstanceState?) {
        (state as? JGOFormFieldBoxState)?.let { formState ->
            edited = true
            currentValue.setValue(formState.value)
        }
    }
}
