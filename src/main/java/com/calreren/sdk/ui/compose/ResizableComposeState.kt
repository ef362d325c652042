package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.ui.Lifecycle2
import com.calreren.sdk.ui.PositionedView

/**
 * Adds the scroll position and the content size, all starting at zero. Each setter writes both axes so they change
 * together.
 */
open class ResizableComposeState<T : Lifecycle2>(viewModel: T) : BaseComposeState<T>(viewModel), PositionedView {

    val scrollX = mutableStateOf(0F)
    val scrollY = mutableStateOf(0F)
    val contentWidth = mutableStateOf(0F)
    val contentHeight = mutableStateOf(0F)

    final override fun setOffset(x: Float, y: Float) {
        contentWidth.value = x
        contentHeight.value = y
    }

    final override fun setPosition(width: Float, height: Float) {
        scrollX.value = width
        scrollY.value = height
    }
}
