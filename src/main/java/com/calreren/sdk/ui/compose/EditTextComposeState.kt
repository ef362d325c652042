/*
 * Keeps a CheckBoxView's text field properties as Compose state on top of the base view state.
 * Each TextFieldView setter stores its argument in one holder with no checks, so composables
 * reading these holders recompose on each change. Text starts as an empty string rather than null,
 * input configuration and font start at their defaults, and the field starts enabled, valid and
 * with no placeholder.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.JGOEnterKeyHint
import com.calreren.sdk.box.params.JGOFontParams
import com.calreren.sdk.box.params.PlaceholderDescription
import com.calreren.sdk.box.params.TextInputConfiguration
import com.calreren.sdk.ui.CheckBoxView
import com.calreren.sdk.ui.TextFieldView
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors

class EditTextComposeState(viewModel: CheckBoxView): BaseComposeState<CheckBoxView>(viewModel),
    TextFieldView {

    val textColorState  = mutableStateOf(DefaultColors.WHITE)
    val textState = mutableStateOf<String?>("")
    val invalidState = mutableStateOf(false)
    val inputConfiguration= mutableStateOf<TextInputConfiguration?>(TextInputConfiguration.DEFAULT_CONFIGURATION)
    val placeholderState= mutableStateOf<PlaceholderDescription?>(null)
    val fontParams= mutableStateOf<JGOFontParams?>(JGOFontParams.DEFAULT)
    val enterKeyHintState= mutableStateOf(JGOEnterKeyHint.NONE)
    val enabledState= mutableStateOf(true)

    override fun setTextColor(color: Color2) {
        textColorState.value = color
    }

    override fun setEnterKeyHint(enterKeyHint: JGOEnterKeyHint) {
        enterKeyHintState.value = enterKeyHint
    }

    override fun setInvalid(invalid: Boolean) {
        invalidState.value = invalid
    }

    /**
     * Stores the placeholder description; the inherited padding holder is written only by
     * setParams.
     */
    override fun setPadding(placeholder: PlaceholderDescription?) {
        placeholderState.value = placeholder
    }

    /**
     * Null is stored as given, so readers then see null instead of the starting empty string.
     */
    override fun setText(text: String?) {
        textState.value = text
    }

    override fun setFont(params: JGOFontParams?) {
        fontParams.value = params
    }

    override fun setEnabled(enabled: Boolean) {
        enabledState.value = enabled
    }

    /**
     * Passing null replaces the default configuration with null rather than restoring it.
     */
    override fun setInputType(configuration: TextInputConfiguration?) {
        inputConfiguration.value = configuration
    }
}
