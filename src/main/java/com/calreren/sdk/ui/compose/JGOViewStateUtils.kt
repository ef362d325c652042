/*
 * Builds Compose state objects for SDK view models and keeps each one bound to its model while it
 * stays in composition. Every public function funnels into the generic rememberViewState. That
 * function creates the state through a factory, binds it with bindView, and registers a
 * ViewStateDisposable so unbindView runs when the model leaves composition or is replaced. The
 * typed overloads and receiver forms only fix which state class goes with which model type. The
 * last receiver form keeps the state's concrete type for callers that supply their own factory.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.DrawableContainer
import com.calreren.sdk.ui.CollectionContainer as JGOAnnulusViewModel
import com.calreren.sdk.ui.BarcodeContainer as JGOBarcodeViewModel
import com.calreren.sdk.ui.PageContainer as JGOImageViewModel
import com.calreren.sdk.ui.TextInputContainer as JGOPDFViewModel
import com.calreren.sdk.ui.WebviewContainer as JGOWebViewModel
import com.calreren.sdk.ui.GridView as JGOZoomableImageViewModel
import com.calreren.sdk.ui.View2
import com.calreren.sdk.ui.CameraContainer
import com.calreren.sdk.ui.CheckBoxView
import com.calreren.sdk.ui.RefreshableContainer
import com.calreren.sdk.ui.ScrollableLayout
import com.calreren.sdk.ui.SliderContainer
import com.calreren.sdk.ui.TabContainer
import com.calreren.sdk.ui.TextBoxHost
import com.calreren.sdk.ui.VideoContainer
import com.calreren.sdk.ui.ViewHost
import com.calreren.sdk.ui.ViewBindable

/**
 * ViewStateT must implement the interface the model binds to, so the new state can go straight to
 * bindView and still be returned with its own type.
 */
@Composable
public fun <ViewModelT : ViewBindable<ViewInterfaceT>, ViewInterfaceT : View2, ViewStateT : ViewInterfaceT
    > rememberViewState(
    viewModel: ViewModelT,
    factory: (ViewModelT) -> ViewStateT,
): ViewStateT {
    // Keyed on viewModel, so the factory and bindView run once per model instance rather than on
    // every recomposition; passing a different model creates and binds a fresh state.
    val viewState = remember(viewModel) {
        val viewState = factory(viewModel)
        viewModel.bindView(viewState)
        viewState
    }
    // Uses the same key as remember, so when the model changes or the caller leaves composition,
    // the old model's effect is disposed and unbindView is called on that old model.
    DisposableEffect(viewModel) {
        ViewStateDisposable(viewModel)
    }

    return viewState
}

@Composable
public fun rememberAnnulusViewState(
    viewModel: JGOAnnulusViewModel
): ActionStateHolder = rememberViewState(
    viewModel = viewModel
) { ActionStateHolder(it) }

@Composable
public fun rememberBarcodeViewState(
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
public fun rememberPDFViewState(
    viewModel: JGOPDFViewModel,
): TextInputComposeState = rememberViewState(
    viewModel = viewModel,
) { TextInputComposeState(it) }

/**
 * The wrapped handler returns null without calling captureHandler when options are null; non-null
 * options reach captureHandler unchanged and its result is returned.
 */
@Composable
public fun rememberCaptureViewState(
    viewModel: DrawableContainer,
    captureHandler: suspend (CaptureOptions) -> String?,
    clearHandler: () -> Unit,
): ImageCaptureComposeState = rememberViewState(
    viewModel = viewModel
) { ImageCaptureComposeState(it, { options -> options?.let { captureHandler(it) } }, clearHandler) }

@Composable
public fun rememberWebViewState(
    viewModel: JGOWebViewModel
): WebviewComposeState = rememberViewState(viewModel) { WebviewComposeState(it) }

@Composable
public fun rememberViewState(
    viewModel: JGOZoomableImageViewModel
): WebviewBridgeComposeState = rememberViewState(viewModel) { WebviewBridgeComposeState(it) }


/**
 * Resolves to the overload taking the same model type, so both forms yield the same remembered
 * state for a given model.
 */
@Composable
public fun JGOImageViewModel.rememberImageViewState(): ImageBoxComposeState = rememberViewState(this)

@Composable
public fun rememberViewState(viewModel: ScrollableLayout): BaseComposeWrapper =
    rememberViewState(viewModel) { BaseComposeWrapper(it) }

@Composable
public fun TabContainer.rememberViewState(): TabComposeState = rememberViewState(this) { TabComposeState(it) }

@Composable
public fun rememberViewState(viewModel: TextBoxHost): TextBoxComposeState =
    rememberViewState(viewModel) { TextBoxComposeState(it) }

@Composable
public fun CameraContainer.rememberViewState(): ButtonComposeState = rememberViewState(this) { ButtonComposeState(it) }

@Composable
public fun rememberViewState(viewModel: VideoContainer): VideoComposeState =
    rememberViewState(viewModel) { VideoComposeState(it) }

@Composable
public fun rememberViewState(viewModel: CheckBoxView): EditTextComposeState =
    rememberViewState(viewModel) { EditTextComposeState(it) }

@Composable
public fun rememberViewState(viewModel: SliderContainer): SliderComposeState =
    rememberViewState(viewModel) { SliderComposeState(it) }

@Composable
public fun rememberViewState(viewModel: RefreshableContainer): SwitchComposeState =
    rememberViewState(viewModel) { SwitchComposeState(it) }

@Composable
public fun ViewHost.rememberViewState(): ColorComposeState = rememberViewState(this) { ColorComposeState(it) }

/**
 * Receiver form for layers that build their own state. The state type is taken from the factory,
 * so the returned state keeps its own members.
 */
@Composable
@JvmName("rememberOwnViewState")
public fun <ViewModelT : ViewBindable<*>, ViewStateT : View2> ViewModelT.rememberViewState(
    factory: (ViewModelT) -> ViewStateT,
): ViewStateT {
    // The model binds to an interface its state implements; the state's own type is kept for the
    // caller rather than being widened to that interface.
    @Suppress("UNCHECKED_CAST")
    val bindable = this as ViewBindable<ViewStateT>
    // Explicit type arguments select the generic overload with the cast model, so binding uses the
    // state's own type as the view interface.
    return rememberViewState<ViewBindable<ViewStateT>, ViewStateT, ViewStateT>(bindable) {
        // Here this is still the uncast receiver, so the caller's factory gets the model with its
        // original type.
        factory(this)
    }
}
