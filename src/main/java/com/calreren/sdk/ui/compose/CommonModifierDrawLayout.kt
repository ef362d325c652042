/*
 * Draws the content and then tints the given layout's padding band pale yellow. The four padding
 * values are converted from dp to pixels, and the rectangle left inside them is built. A full-size
 * translucent fill is then painted with that rectangle cut out, so only the band is tinted, on top
 * of the content.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import com.calreren.sdk.ui.Layout
import androidx.compose.ui.unit.dp

internal class CommonModifierDrawLayout (
    private val layout: Layout):Function1<ContentDrawScope, Unit> {
    public override fun invoke(drawWithContent: ContentDrawScope): Unit = with(drawWithContent) {
        // The padding is in dp.
        fun Float.toPx(): Float = dp.toPx()
        drawWithContent.drawContent()
        val size = drawWithContent.size
        // This is the rectangle inset by the padding. For a 100x60 px box with 8dp padding at
        // density 2, it spans 16..84 by 16..44, which leaves a 16px band on every side.
        val outline = Rect(
                                                left = layout.padding.left.toPx(),
                                                top =  layout.padding.top.toPx(),
                                                right =  drawWithContent.size.width - layout.padding.right.toPx(),
                                                bottom =  drawWithContent.size.height - layout.padding.bottom.toPx()
                                            )
        // Highlight only the padding area outside the content bounds
        drawWithContent.clipRect(
                                            left = outline.left,
                                            top = outline.top,
                                            right = outline.right,
                                            bottom = outline.bottom,
                                            clipOp = ClipOp.Difference
                                        ) {
            // The Difference clip limits this full-size fill to the padding band. An alpha of 50
            // out of 255 keeps the content underneath readable.
            drawWithContent.drawRect(
                                            color = Color(red = 0xFF, green = 0xFF, blue = 0x99, alpha = 50),
                                            topLeft = Offset.Zero,
                                            size = size
                                        )
        }
    }
}
