/*
 * Shows a signature pad inside Compose while the layer's state is visible, and lets the capture
 * state export or clear the drawing. The pad that the AndroidView factory creates is kept in
 * remembered state, so the capture and clear handlers can reach it when they run later. Until the
 * factory has run, both handlers do nothing and capture yields null. Each finished stroke is
 * reported to the view model through onDraw.
 */
package com.calreren.sdk.android.ui.compose

import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.DrawableContainer
import com.calreren.sdk.ui.compose.commonModifier
import com.calreren.sdk.ui.compose.rememberCaptureViewState
import com.calreren.sdk.util.JGOAndroidFileUtils
import com.calreren.sdk.util.toAndroidColor
import com.github.gcacace.signaturepad.views.SignaturePad

@Composable
fun JGOSignatureLayer(viewModel: DrawableContainer) {
    val context = LocalContext.current
    // Remembered so the reference survives recomposition, and null until the factory has run.
    var pad by remember { mutableStateOf<SignaturePad?>(null) }
    val state = rememberCaptureViewState(
        viewModel = viewModel,
        captureHandler = { options: CaptureOptions ->
            pad
                ?.getSignatureBitmap()
                ?.let {
                    // The bitmap is saved at the requested quality, and the result of
                    // saveBitmapToFile becomes the capture result. With no pad or no bitmap, the
                    // chain yields null instead.
                    JGOAndroidFileUtils.saveBitmapToFile(context, it, options.quality)
                }
        },
        clearHandler = {
            pad?.let {
                it.clear()
            }
        }
    )
    if (state.isVisible) {
        // No click handler on this layer, so strokes reach the pad.
        val modifier = state.commonModifier(addClick = false)
        // The update block applies the scale state as the pen's min width, the corner radius state
        // as its max width, and the tint as its colour. It reapplies these whenever those states
        // change.
        AndroidView(
            modifier = modifier,
            factory = { ctx ->
                SignaturePadView(
                    context = ctx,
                    onPenUp = {
                        viewModel.onDraw()
                    }
                ).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Publishing the view here gives the capture and clear handlers a pad to act
                    // on.
                    pad = this
                }
            },
            update = {
                it.setMinWidth(state.scaleState.value)
                it.setMaxWidth(state.cornerRadiusState.value)
                it.setPenColor(state.tintColorState.value.toAndroidColor())
            }
        )
    }
}
