/*
 * Renders a Material switch for a RefreshableContainer, but only while it is visible and a mode
 * style exists. A toggle stores the new checked flag locally and forwards it through
 * setRefreshing. The style supplies the thumb and track colours for both the on and off states.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable

import com.calreren.sdk.ui.RefreshableContainer

@Composable
internal fun JGOSwitchLayer(viewModel: RefreshableContainer) {
    val switchState = rememberViewState(viewModel)

    if (switchState.isVisible) {
        val style = switchState.modeState.value
        // A missing style leaves the visible switch undrawn.
        if (style != null) {
            BoxWithConstraints(
                modifier = switchState.commonModifier(),
            ) {
                // Reading local state lets the switch flip at once when tapped.
                val checked = switchState.checked.value
                Switch(
                    checked,
                    onCheckedChange = {
                        switchState.checked.value = it
                        viewModel.setRefreshing(it)
                    },
                    enabled = switchState.enabledState.value,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = style.onThumbColor.toColorLong(),
                        checkedTrackColor = style.onTrackColor.toColorLong(),
                        uncheckedThumbColor = style.offThumbColor.toColorLong(),
                        uncheckedTrackColor = style.offTrackColor.toColorLong(),
                    ),
                )
            }
        }
    }
}
