/*
 * Wires a text field view to a form text box by registering handlers with the binding scope. Keys
 * listed together share one handler, and that handler rebuilds the whole setting from the box's
 * current values rather than patching a single field. Enabled state and current value are
 * delegated to the text field bindings, imported here under form-field aliases. Text color goes to
 * TextFieldTextColorBinding. Input type, placeholder and font are each assembled from several
 * attributes before being passed to the view in one call.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.ui.TextFieldEnabledBinding as FormFieldEnabledBinding
import com.calreren.sdk.ui.TextFieldValueBinding as FormFieldCurrentValueBinding
import com.calreren.sdk.box.JGOAbstractFormTextBox
import com.calreren.sdk.box.params.JGOFormTextAttributes
import com.calreren.sdk.box.params.JGOFormTextAttributes.Capitalization
import com.calreren.sdk.box.params.JGOFormTextAttributes.KeyboardType
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.PlaceholderDescription
import com.calreren.sdk.box.params.TextInputConfiguration
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.JGOViewBindings.BindingScope
import com.calreren.sdk.util.Color2

object FormTextBindings : Function1<BindingScope<JGOAbstractFormTextBox, TextFieldView>, Unit> {
    override operator fun invoke(scope: BindingScope<JGOAbstractFormTextBox, TextFieldView>) {
        scope.bind(
            JGONodeAttributeKey.FORMFIELDBOX_ENABLED
        ) { target: TextFieldView, linkedBox: JGOAbstractFormTextBox -> FormFieldEnabledBinding(target, linkedBox) }
        scope.bind(
            JGONodeAttributeKey.BOX_FG_COLOR
        ) { target: TextFieldView, linkedBox: JGOAbstractFormTextBox -> TextFieldTextColorBinding(target, linkedBox) }
        scope.bind(
            JGONodeAttributeKey.FORMFIELDBOX_CURRENTVALUE
        ) { target: TextFieldView, linkedBox: JGOAbstractFormTextBox -> FormFieldCurrentValueBinding(target, linkedBox) }
        // The view takes an invalid flag, so the box's valid value is negated before it is set.
        scope.bind(
            JGONodeAttributeKey.FORMFIELDBOX_VALID
        ) { target: TextFieldView, linkedBox: JGOAbstractFormTextBox ->
            target.setInvalid(!linkedBox.textValidationAttributes.valid.value)
        }
        // all input-type related attributes rebuild the whole configuration
        scope.bind(
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_KEYBOARD,
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_CAPITALIZATION,
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_CONTENT_TYPE,
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_ISPASSWORD,
            JGONodeAttributeKey.FORMFIELDBOX_ALLOWEDCHARS,
            JGONodeAttributeKey.BOX_MAXLENGTH
        ) { target: TextFieldView, linkedBox: JGOAbstractFormTextBox ->
            val ta = linkedBox.formTextAttributes
            // Keyboard names are lowercased first, so "Email" still maps to EMAIL; a null or
            // unknown name maps to DEFAULT.
            val kt = when ((ta.keyboardType.value ?: "").lowercase()) {
                "number" -> KeyboardType.NUMBER
                "email" -> KeyboardType.EMAIL
                "phone" -> KeyboardType.PHONE
                "decimal" -> KeyboardType.DECIMAL
                else -> KeyboardType.DEFAULT
            }
            // Unlike the keyboard type, capitalization is matched case-sensitively, so "First" or
            // a null value ends up as CAPITALIZATION_NONE.
            val ct = when (ta.capitalization.value) {
                "first" -> Capitalization.CAPITALIZATION_FIRST
                "all" -> Capitalization.CAPITALIZATION_ALL
                else -> Capitalization.CAPITALIZATION_NONE
            }
            // Content type names must match these camelCase strings exactly; any other value,
            // including null, becomes NONE.
            val contentType = when (ta.contentType.value) {
                "fullStreetAddress" -> JGOFormTextAttributes.ContentType.FULL_STREET_ADDRESS
                "currentPassword" -> JGOFormTextAttributes.ContentType.CURRENT_PASSWORD
                "addressRegion" -> JGOFormTextAttributes.ContentType.ADDRESS_REGION
                "username" -> JGOFormTextAttributes.ContentType.USERNAME
                "name" -> JGOFormTextAttributes.ContentType.NAME
                "email" -> JGOFormTextAttributes.ContentType.EMAIL
                "phone" -> JGOFormTextAttributes.ContentType.PHONE
                "streetAddressLine1" -> JGOFormTextAttributes.ContentType.STREET_ADDRESS_LINE_1
                "streetAddressLine2" -> JGOFormTextAttributes.ContentType.STREET_ADDRESS_LINE_2
                "familyName" -> JGOFormTextAttributes.ContentType.FAMILY_NAME
                "country" -> JGOFormTextAttributes.ContentType.COUNTRY
                "givenName" -> JGOFormTextAttributes.ContentType.GIVEN_NAME
                "addressLocality" -> JGOFormTextAttributes.ContentType.ADDRESS_LOCALITY
                "postalCode" -> JGOFormTextAttributes.ContentType.POSTAL_CODE
                else -> JGOFormTextAttributes.ContentType.NONE
            }
            val isPassword = ta.isPassword.value
            val validationAttributes = linkedBox.textValidationAttributes
            // Allowed characters and max length are read from the validation attributes, not the
            // form text attributes, and a null allowedChars value is sent as an empty string.
            val allowedChars = validationAttributes.allowedChars.value ?: ""
            val maxLength = validationAttributes.maxLength.value.toInt()
            // A fresh configuration is built on every call, so all six keys are reapplied together
            // whichever one changed.
            target.setInputType(TextInputConfiguration(
                keyboardType = kt,
                capitalizationType = ct,
                contentType = contentType,
                isPassword = isPassword,
                allowedChars = allowedChars,
                maxLength = if (maxLength >= 0) maxLength else null
            ))
        }
        scope.bind(
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER,
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_PLACEHOLDER_COLOR
        ) { target: TextFieldView, linkedBox: JGOAbstractFormTextBox ->
            val ta = linkedBox.formTextAttributes
            // A blank placeholder such as "   " counts as absent, so description stays null and
            // the placeholder color is never read.
            val placeholder: String? = ta.placeholder.value?.takeIf { it.isNotBlank() }
            val description = placeholder?.let {
                val color = Color2.parseOrNull(ta.placeholderColor.value)
                // When parseOrNull returns null, the fixed grey #a9a9a9 is used instead.
                PlaceholderDescription(it, color ?: Color2("#a9a9a9"))
            }
            // The nullable description goes to setPadding as is, so an absent placeholder passes
            // null.
            target.setPadding(description)
        }
        scope.bind(
            JGONodeAttributeKey.FONT_FAMILY,
            JGONodeAttributeKey.FONT_SIZE,
            JGONodeAttributeKey.FONT_STYLE,
            JGONodeAttributeKey.FONT_WEIGHT
        ) { target: TextFieldView, linkedBox: JGOAbstractFormTextBox ->
            target.setFont(linkedBox.fontAttributes.evaluate(JGOExpressionContext.Companion.EMPTY))
        }
        scope.bind(
            JGONodeAttributeKey.FORMFIELDBOX_TEXT_ENTER_KEY_HINT
        ) { target: TextFieldView, linkedBox: JGOAbstractFormTextBox ->
            target.setEnterKeyHint(linkedBox.enterKeyHint.value)
        }
    }
}
