/*
 * Gives ScrollBarDrawer a pager's thumb offset and length along the draw height. Because the
 * result is never null, a thumb is drawn whenever alpha is above zero.
 */
@file:OptIn(ExperimentalPagerApi::class)

package com.calreren.sdk.ui.compose

import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState

internal class VerticalPagerThumbMetrics(
    private val state: PagerState,
) : (ContentDrawScope) -> Pair<Float, Float> {
    override fun invoke(drawScrollBar: ContentDrawScope): Pair<Float, Float> {
        return pagerThumbMetrics(state, drawScrollBar.size.height)
    }
}
