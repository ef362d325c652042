/*
 * Holds a switch's checked flag, enabled flag and style as Compose state for a
 * RefreshableContainer, starting unchecked, enabled and with no style; each setter overwrites one
 * holder.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.SwitchBox
import com.calreren.sdk.ui.CheckableView
import com.calreren.sdk.ui.RefreshableContainer

class SwitchComposeState(viewModel: RefreshableContainer) : BaseComposeState<RefreshableContainer>(viewModel),
    CheckableView {

    val modeState = mutableStateOf<SwitchBox.Style?>(null)
    val checked = mutableStateOf(false)
    val enabledState = mutableStateOf(true)

    override fun setChecked(newValue: Boolean) {
        checked.value = newValue
    }

    /**
     * Stores the style passed in, so null clears any earlier style.
     */
    override fun setMode(style: SwitchBox.Style?) {
        modeState.value = style
    }

    override fun setEnabled(enabled: Boolean) {
        enabledState.value = enabled
    }
}
