/*
 * Embeds a JGOWebView while the web state is visible, with the view model as its listener. Each
 * update pushes the current destination into the view, and a DisposableEffect destroys the view
 * when the layer leaves composition.
 */
package com.calreren.sdk.android.ui.compose

import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.viewinterop.AndroidView
import com.calreren.sdk.android.ui.view.JGOWebView
import com.calreren.sdk.ui.WebviewContainer
import com.calreren.sdk.ui.compose.commonModifier
import com.calreren.sdk.ui.compose.rememberWebViewState

@Composable
internal fun JGOWebLayer(viewModel: WebviewContainer) {
    val webState = rememberWebViewState(viewModel)
    if (webState.isVisible) {
        // Holds the view built by the factory so the dispose handler can destroy it.
        var webview: JGOWebView? = null
        AndroidView(
            modifier = webState.commonModifier(
            ),
            factory = { context ->
                JGOWebView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    listener = viewModel
                    // Any view already held here is destroyed before the new one replaces it.
                    webview?.destroy()
                    webview = this
                }
            },
            update = {
                it.setDestination(webState.destinationState.value)
            }
        )
        DisposableEffect(Unit) {
            onDispose {
                webview?.destroy()
            }
        }
    }
}
