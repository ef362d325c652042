/*
 * Adds to the base state one nullable holder for a camera view's radial gradient parameters,
 * written only by setPreview and null until it is first called.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.ui.CameraContainer
import com.calreren.sdk.ui.CameraView2
import com.calreren.sdk.ui.RadialGradientParameters

class ButtonComposeState(viewModel: CameraContainer): BaseComposeState<CameraContainer>(viewModel),
    CameraView2 {


    val previewState = mutableStateOf<RadialGradientParameters?>(null)


    override fun setPreview(parameters: RadialGradientParameters?) {
        previewState.value = parameters
    }
}
