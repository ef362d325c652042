/*
 * Holds a text input's text and its enabled and checked flags as Compose state, with text starting
 * null.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.ui.TextInputContainer
import com.calreren.sdk.ui.TextInputView

class TextInputComposeState(viewModel: TextInputContainer): BaseComposeState<TextInputContainer>(viewModel),
    TextInputView {

    val text = mutableStateOf<String?>(null)
    val enabledState = mutableStateOf(true)
    val checkedState = mutableStateOf(false)

    override fun setText(text: String?) {
        this.text.value = text
    }

    /**
     * Both flags are written in the one call, so changing one needs the current value of the other
     * passed again.
     */
    override fun setEditable(enabled: Boolean, checked: Boolean) {
        enabledState.value = enabled
        checkedState.value = checked
    }
}
