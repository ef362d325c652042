/*
 * Gives ScrollBarDrawer a ScrollState's thumb offset and length along the draw width; the result
 * is never null, so the thumb draws whenever visible.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

internal class HorizontalScrollThumbMetrics(private val state: ScrollState) : (ContentDrawScope) -> Pair<Float, Float> {
    override fun invoke(drawScrollBar: ContentDrawScope): Pair<Float, Float> {
        return scrollThumbMetrics(state, drawScrollBar.size.width)
    }
}
