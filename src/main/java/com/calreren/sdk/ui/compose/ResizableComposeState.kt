package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.ui.Lifecycle2
import com.calreren.sdk.ui.PositionedView

/**
 * Adds size and offset, all starting at zero. Each setter writes both axes so they change
 * together.
 */
open class ResizableComposeState<T : Lifecycle2>(viewModel: T) : BaseComposeState<T>(viewModel), PositionedView {

    val width = mutableStateOf(0F)
    val height = mutableStateOf(0F)
    val offsetX = mutableStateOf(0F)
    val offsetY = mutableStateOf(0F)

    final override fun setOffset(x: Float, y: Float) {
        offsetX.value = x
        offsetY.value = y
    }

    final override fun setPosition(width: Float, height: Float) {
        this.width.value = width
        this.height.value = height
    }
}
