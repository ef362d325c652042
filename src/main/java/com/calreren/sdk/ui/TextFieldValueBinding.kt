/*
 * Writes the box's current value into the target, using an empty string when the value is null.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOAbstractFormTextBox

internal val TextFieldValueBinding: Applier<FormTextBindTarget, JGOAbstractFormTextBox> = { linkedBox ->
    setText(linkedBox.currentValue.value ?: "")
}
