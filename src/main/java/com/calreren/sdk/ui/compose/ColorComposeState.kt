/*
 * Adds a background colour holder for ViewHost views that starts black, separate from the
 * inherited backgroundColor, which starts white and is written by setOnTap.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.ui.BackgroundView2
import com.calreren.sdk.ui.ViewHost
import com.calreren.sdk.util.Color2

class ColorComposeState(viewModel: ViewHost) :
    BaseComposeState<ViewHost>(viewModel),
    BackgroundView2 {

    val backgroundColorState = mutableStateOf(Color2.BLACK)

    override fun setBackgroundColor(color: Color2) {
        backgroundColorState.value = color
    }
}
