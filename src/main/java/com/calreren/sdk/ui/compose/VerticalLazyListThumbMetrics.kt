/*
 * Gives ScrollBarDrawer a lazy list's thumb offset and length along the draw height; a null result
 * skips drawing the thumb.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

internal class VerticalLazyListThumbMetrics(
    private val state: LazyListState,
) : (ContentDrawScope) -> Pair<Float, Float>? {
    override fun invoke(drawScrollBar: ContentDrawScope): Pair<Float, Float>? {
        return lazyListThumbMetrics(state, drawScrollBar.size.height)
    }
}
