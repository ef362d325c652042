/*
 * Adds one nullable holder for a ModelContainer's gradient parameters, written by setModel and
 * null until the first call.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.ui.GradientParameters
import com.calreren.sdk.ui.ModelContainer
import com.calreren.sdk.ui.ModelView

class ViewModelStateHolder(viewModel: ModelContainer): BaseComposeState<ModelContainer>(viewModel),
   ModelView {

    val modelState = mutableStateOf<GradientParameters?>(null)

    override fun setModel(model: GradientParameters?) {
        modelState.value = model
    }
}
