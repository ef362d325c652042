/*
 * Ties a bound view model's lifetime to a Compose effect by unbinding it on dispose.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.DisposableEffectResult
import com.calreren.sdk.ui.ViewBindable

class ViewStateDisposable(
    private val viewModel: ViewBindable<*>
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.unbindView()
    }
}
