/*
 * Checks the view only when the current value converts to true; a value that does not convert
 * gives unchecked.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.SwitchBox
import com.calreren.sdk.util.toBooleanOrNull

internal object SwitchCheckedBinder : (CheckableView, SwitchBox) -> Unit {
    override fun invoke(view: CheckableView, linkedBox: SwitchBox) {
        view.setChecked(linkedBox.currentValue.value.toBooleanOrNull() ?: false)
    }
}
