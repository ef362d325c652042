/*
 * Picks the composable that draws a layer view model by checking its runtime type. Each branch
 * passes the same object, smart-cast to the matched type, to a renderer from this package or the
 * android compose package. An object that matches no listed type draws nothing.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.Composable
import com.calreren.sdk.android.ui.compose.JGOAnnulusLayer
import com.calreren.sdk.android.ui.compose.JGOBarcodeLayer
import com.calreren.sdk.android.ui.compose.JGOImageLayer
import com.calreren.sdk.android.ui.compose.JGOPDFLayer
import com.calreren.sdk.android.ui.compose.JGOPagerLayer
import com.calreren.sdk.android.ui.compose.JGOSignatureLayer
import com.calreren.sdk.android.ui.compose.JGOWebLayer
import com.calreren.sdk.android.ui.compose.JGOZoomableImageLayer
import com.calreren.sdk.ui.BarcodeContainer
import com.calreren.sdk.ui.CameraContainer
import com.calreren.sdk.ui.CheckBoxView
import com.calreren.sdk.ui.CollectionContainer
import com.calreren.sdk.ui.DrawableContainer
import com.calreren.sdk.ui.GridView
import com.calreren.sdk.ui.Lifecycle2
import com.calreren.sdk.ui.ModelContainer
import com.calreren.sdk.ui.PageContainer
import com.calreren.sdk.ui.PagerContainer
import com.calreren.sdk.ui.RefreshableContainer
import com.calreren.sdk.ui.ReplicatorContainer
import com.calreren.sdk.ui.ScrollableLayout
import com.calreren.sdk.ui.SliderContainer
import com.calreren.sdk.ui.TabContainer
import com.calreren.sdk.ui.TextBoxHost
import com.calreren.sdk.ui.TextInputContainer
import com.calreren.sdk.ui.VideoContainer
import com.calreren.sdk.ui.ViewHost
import com.calreren.sdk.ui.WebviewContainer

/**
 * Must run inside a composition, because every branch calls a composable renderer that emits the
 * layer's UI at the caller's position.
 */
@Composable
@Suppress("FunctionName")
fun renderLayer(layerViewModel: Lifecycle2) {
    val viewModel = layerViewModel
    // Branches are tested from top to bottom. An object that implements several of these types is
    // drawn only by the first matching branch, so reordering the branches can change its renderer.
    // An unsupported layer falls through to the empty else branch and quietly leaves a gap instead
    // of failing.
    when (viewModel) {
        is ScrollableLayout -> renderBoxLayer(viewModel)
        is TabContainer -> renderIncludeLayer(viewModel)
        is TextBoxHost -> JGOTextLayer(viewModel)
        is PageContainer -> JGOImageLayer(viewModel)
        is ModelContainer -> JGOGradientLayer(viewModel)
        is CameraContainer -> renderRadialGradientLayer(viewModel)
        is ReplicatorContainer -> JGOReplicatorLayer(viewModel)
        is WebviewContainer -> JGOWebLayer(viewModel)
        is VideoContainer -> JGOVideoLayer(viewModel)
        is CheckBoxView -> JGOTextFieldLayer(viewModel)
        is CollectionContainer -> JGOAnnulusLayer(viewModel)
        is BarcodeContainer -> JGOBarcodeLayer(viewModel)
        is PagerContainer -> JGOPagerLayer(viewModel)
        is GridView -> JGOZoomableImageLayer(viewModel)
        is SliderContainer -> JGOSliderLayer(viewModel)
        is RefreshableContainer -> JGOSwitchLayer(viewModel)
        is ViewHost -> renderLoadingLayer(viewModel)
        is TextInputContainer -> JGOPDFLayer(viewModel)
        is DrawableContainer -> JGOSignatureLayer(viewModel)
        else -> {}
    }
}
