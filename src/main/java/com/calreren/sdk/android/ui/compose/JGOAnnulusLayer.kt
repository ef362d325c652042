/*
 * Draws an annulus sector as a Compose layer by hosting a SectorShapeView through AndroidView,
 * only while the view state is visible. The view is built once with the SDK display viewport. Each
 * update copies the current AnnulusParameters into a filled, antialiased paint and shape, then
 * forces a redraw.
 */
package com.calreren.sdk.android.ui.compose

import android.graphics.Paint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.viewinterop.AndroidView
import com.calreren.sdk.util.toAndroidColor
import com.calreren.sdk.android.ui.view.SectorShapeView
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.ui.AnnulusParameters
import com.calreren.sdk.ui.CollectionContainer
import com.calreren.sdk.ui.compose.commonModifier
import com.calreren.sdk.ui.compose.rememberAnnulusViewState

@Composable
internal fun JGOAnnulusLayer(viewModel: CollectionContainer) {
    val viewState = rememberAnnulusViewState(viewModel)
    if (viewState.isVisible) {
        val modifier = viewState.commonModifier()
        // Keyed on viewState, so the same lambda is reused until the state object itself changes.
        val update = remember(viewState) {
            { view: SectorShapeView ->
                val params: AnnulusParameters? = viewState.actionState.value
                // Null parameters leave whatever the view last drew in place.
                if (params != null) {
                    view.paint = Paint().apply {
                        style = Paint.Style.FILL
                    }
                    view.paint!!.isAntiAlias = true
                    view.paint!!.color = params.color.toAndroidColor()
                    view.shape = params
                    view.invalidate()
                }
            }
        }
        AndroidView(
            factory = { SectorShapeView(it, SdkDelegate.getInstance().display.viewport) },
            modifier = modifier,
            update = update
        )
    }
}
