/*
 * Serves as a zero-argument factory that builds a new ZoomableState with the fixed min and max
 * scale on every call.
 */
package com.calreren.sdk.android.ui.compose

private class RememberZoomableState(
    private val minScale: Float,
    private val maxScale: Float,
) : () -> ZoomableState {
    override fun invoke(): ZoomableState {
        return ZoomableState(
            minScale = minScale,
            maxScale = maxScale
        )
    }
}
