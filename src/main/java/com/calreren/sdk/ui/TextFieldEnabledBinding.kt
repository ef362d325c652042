/*
 * Copies the form text box's isEnabled value onto the target through setEnabled.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOAbstractFormTextBox

internal val TextFieldEnabledBinding: Applier<FormTextBindTarget, JGOAbstractFormTextBox> =
    { linkedBox ->
        val enabled = linkedBox.isEnabled
        setEnabled(enabled)
    }
