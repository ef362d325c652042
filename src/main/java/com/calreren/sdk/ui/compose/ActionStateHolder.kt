/*
 * Exposes the parameters pushed through the CollectionView callback as Compose state, so
 * composables reading actionState see each update.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.ui.AnnulusParameters
import com.calreren.sdk.ui.CollectionContainer
import com.calreren.sdk.ui.CollectionView

class ActionStateHolder(
    viewModel: CollectionContainer
): BaseComposeState<CollectionContainer>(viewModel), CollectionView {
    /**
     * Null until setDataSource first runs; later calls may set null again.
     */
    internal val actionState = mutableStateOf<AnnulusParameters?>(null)
    override fun setDataSource(params: AnnulusParameters?) {
        actionState.value = params
    }
}
