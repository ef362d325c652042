/*
 * Holds a TextBoxHost's text parameters, text colour and shadow style as Compose state.
 * setOnTextChange stores the parameters rather than registering a callback, and each setter
 * overwrites one holder.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.JGOTextBox
import com.calreren.sdk.box.ShadowParams
import com.calreren.sdk.ui.TextBoxHandle
import com.calreren.sdk.ui.TextBoxHost
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors

class TextBoxComposeState(viewModel: TextBoxHost): BaseComposeState<TextBoxHost>(viewModel),
    TextBoxHandle {

    val textParamsState = mutableStateOf<JGOTextBox.TextParams?>(null)
    /**
     * The text colour, separate from the inherited backgroundColor.
     */
    val textColorState = mutableStateOf(DefaultColors.WHITE)
    /**
     * Starts at the default shadow, but passing null to setStyle leaves it null rather than
     * restoring the default.
     */
    val styleState = mutableStateOf<ShadowParams?>(ShadowParams.DEFAULT)

    override fun setOnTextChange(textParams: JGOTextBox.TextParams?) {
        textParamsState.value = textParams
    }

    override fun setTextColor(color: Color2) {
        textColorState.value = color
    }

    override fun setStyle(style: ShadowParams?) {
        styleState.value = style
    }
}
