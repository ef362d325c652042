/*
 * Reacts to reported layout coordinates. It finds the layout root, takes this node's position
 * within that root and its size, converts them with the given density, and then tells the shared
 * state's view model that the element is shown.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.unit.Density

internal class CommonModifierCoordinates (
    private val density: Density,
    private val thisCommonModifier: BaseComposeState<*>):Function1<LayoutCoordinates, Unit> {

    public override fun invoke(coordinates: LayoutCoordinates) {
        val coordinatorRoot = coordinates.findRootCoordinates()
        // Position falls back to Offset.Zero when there is no root.
        val position = coordinatorRoot?.localPositionOf(coordinates, Offset.Zero) ?: Offset.Zero
        val size = coordinates.size
        val viewModel = thisCommonModifier.viewModel
        with(density) {
            position.x.toDp()
            position.y.toDp()
            size.width.toDp()
            size.height.toDp()
        }

        // This runs on every invocation, so onShow fires again each time coordinates arrive.
        viewModel.onShow()
    }
}
