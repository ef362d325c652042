/*
 * Form text field box bound through CheckBoxView, reporting itself as checked.
 */
package com.calreren.sdk.box

import com.calreren.sdk.network.models.JGOTextFieldBoxModel
import com.calreren.sdk.ui.CheckBoxView
import com.calreren.sdk.ui.TextFieldView
import com.calreren.sdk.ui.ViewBindable

class SecureTextFieldBox(params: JGOBox.Parameters<JGOTextFieldBoxModel>) :
    JGOAbstractFormTextBox(params),
    CheckBoxView {
    override fun bindView(view: TextFieldView) = super<CheckBoxView>.bindView(view)

    /**
     * Always true; TextFieldBox returns false here.
     */
    override val isChecked: Boolean
        get() = true
}
