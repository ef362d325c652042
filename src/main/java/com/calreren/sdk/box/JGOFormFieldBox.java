/*
 * Form-field box that adds nothing and hands its model parameters to FormFieldBox.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.network.models.JGOFormFieldBoxModel;

public final class JGOFormFieldBox extends FormFieldBox {

    public JGOFormFieldBox(JGOBox.Parameters<? extends JGOFormFieldBoxModel> parameters) {
        super(parameters);
    }
}
