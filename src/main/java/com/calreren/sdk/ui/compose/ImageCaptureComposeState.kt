/*
 * Adapts a DrawableContainer to SelectableView by keeping tint, scale and corner radius as Compose
 * state and forwarding clear and loadData to the two functions passed in at construction. loadData
 * suspends until captureImage returns and passes its string or null straight back.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.DrawableContainer
import com.calreren.sdk.ui.SelectableView
import com.calreren.sdk.util.Color2

class ImageCaptureComposeState(
    viewModel: DrawableContainer,
    val captureImage: suspend (options: CaptureOptions?) -> String?,
    val clearImage: () -> Unit,
) : BaseComposeState<DrawableContainer>(viewModel),
    SelectableView {

    val tintColorState = mutableStateOf(Color2.BLACK)
    val scaleState = mutableStateOf(1F)
    /**
     * Starts at 4, unlike the inherited cornerRadius at 0; only setZoom writes this holder.
     */
    val cornerRadiusState = mutableStateOf(4F)

    /**
     * The selection colour is stored as the tint.
     */
    override fun setOnSelect(color: Color2) {
        tintColorState.value = color
    }

    override fun setZoom(scale: Float, cornerRadius: Float) {
        scaleState.value = scale
        cornerRadiusState.value = cornerRadius
    }

    override fun clear() {
        clearImage()
    }

    override suspend fun loadData(options: CaptureOptions?): String? {
        return captureImage(options)
    }
}
