/*
 * Copies the switch box's enabled flag onto the checkable view.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.SwitchBox

internal object SwitchEnabledBinder : (CheckableView, SwitchBox) -> Unit {
    override fun invoke(view: CheckableView, linkedBox: SwitchBox) {
        view.setEnabled(linkedBox.isEnabled)
    }
}
