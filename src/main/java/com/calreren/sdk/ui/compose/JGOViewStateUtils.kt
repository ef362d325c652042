package com.calreren.sdk.ui.compose

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.DrawableContainer
import com.calreren.sdk.ui.JGOAnnulusViewModel
import com.calreren.sdk.ui.JGOBarcodeViewModel
import com.calreren.sdk.ui.JGOImageViewModel
import com.calreren.sdk.ui.JGOPDFViewModel
import com.calreren.sdk.ui.JGOWebViewModel
import com.calreren.sdk.ui.JGOZoomableImageViewModel
import com.calreren.sdk.ui.View2
import com.calreren.sdk.ui.ViewBindable

/**
 * ViewStateT must implement the interface the model binds to, so the factory's result can be
 * handed straight to bindView.
 */
@Composable
public fun <ViewModelT : ViewBindable<ViewInterfaceT>, ViewInterfaceT : View2, ViewStateT : ViewInterfaceT
    > rememberViewState(
    viewModel: ViewModelT,
    factory: (ViewModelT) -> ViewStateT,
): ViewStateT {
    // Keyed on viewModel, so the state is built and bound once per model rather than on every
    // recomposition.
    val viewState = remember(viewModel) {
        val viewState = factory(viewModel)
        viewModel.bindView(viewState)
        viewState
    }
    // Uses the same key as remember, so each bindView is paired with one unbindView when the model
    // changes or leaves composition.
    DisposableEffect(viewModel) {
        ViewStateDisposable(viewModel)
    }

    return viewState
}

@Composable
public fun rememberViewState(
    viewModel: JGOAnnulusViewModel
): ActionStateHolder = rememberViewState(
    viewModel = viewModel
) { ActionStateHolder(it) }

@Composable
public fun rememberViewState(
    viewModel: JGOBarcodeViewModel,
): BarcodeInputState = rememberViewState(
    viewModel = viewModel,
) { BarcodeInputState(it) }

@Composable
public fun rememberViewState(
    viewModel: JGOImageViewModel,
): ImageBoxComposeState = rememberViewState(
    viewModel = viewModel,
) { ImageBoxComposeState(it) }

@Composable
public fun rememberViewState(
    viewModel: JGOPDFViewModel,
): TextInputComposeState = rememberViewState(
    viewModel = viewModel,
) { TextInputComposeState(it) }

/**
 * capture and clear are read only when the state is first created for this viewModel. Later
 * lambdas are ignored.
 */
@Composable
public fun rememberViewState(
    viewModel: DrawableContainer,
    capture: (suspend (CaptureOptions) -> String?)?,
    clear: (() -> Unit)?,
): ImageCaptureComposeState = rememberViewState(
    viewModel = viewModel
) { ImageCaptureComposeState(it, capture, clear) }

@Composable
public fun rememberViewState(
    viewModel: JGOWebViewModel
): WebviewComposeState = rememberViewState(viewModel) { WebviewComposeState(it) }

@Composable
public fun rememberViewState(
    viewModel: JGOZoomableImageViewModel
): WebviewBridgeComposeState = rememberViewState(viewModel) { WebviewBridgeComposeState(it) }
