package com.calreren.sdk.ui

/**
 * A text field or text area box as the text-field layer sees it. Its view is a [TextFieldView].
 */
interface CheckBoxView : Lifecycle2, ViewBindable<TextFieldView> {
    /** True for a text area, whose input spans several lines. */
    val isChecked: Boolean

    /** Called with the field's focus state. */
    fun setChecked(checked: Boolean)

    fun onTextEdited(text: String)

    fun onEnterKeyPress()

    fun isMultiline(): Boolean = isChecked

    fun onTextChanged(text: String) = onTextEdited(text)

    fun onFocusChanged(focused: Boolean) = setChecked(focused)

    fun submit() = onEnterKeyPress()
}
