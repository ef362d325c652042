package com.calreren.sdk.ui.compose

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

/**
 * Draw a scrollbar for a scrollable in a view
 *
 * @param thumbOffsetAndLength A function that defines the offset of the thumb and its length. This
 *   should return a pair of offset to length.
 * @param vertical A flag indicating whether this scrollbar is vertical (if true) or horizontal (if
 *   false)
 */
internal class ScrollBarDrawer(
    private val thumbOffsetAndLength: (ContentDrawScope) -> Pair<Float, Float>?,
    private val vertical: Boolean,
    private val color: Color,
    private val alpha: State<Float>,
) : (ContentDrawScope) -> Unit {
    override fun invoke(drawWithContent: ContentDrawScope) {
        // Content is drawn first so that the thumb paints on top of it.
        drawWithContent.drawContent()

        // Nothing is drawn at zero alpha. A null result from thumbOffsetAndLength also skips the
        // thumb.
        if (alpha.value > 0) {
            val (offset, length) = thumbOffsetAndLength(drawWithContent) ?: return
            if (vertical) {
                // The vertical thumb sits flush with the right edge, and offset runs along y. A
                // width of 300 px and a thickness of 4 px put it at x = 296.
                drawWithContent.drawRect(
                    color = color,
                    topLeft = Offset(
                        drawWithContent.size.width - with(drawWithContent) { thickness.toPx() },
                        offset,
                    ),
                    size = Size(with(drawWithContent) { thickness.toPx() }, length),
                    alpha = alpha.value,
                )
            } else {
                // The horizontal thumb sits flush with the bottom edge, and offset runs along x.
                drawWithContent.drawRect(
                    color = color,
                    topLeft = Offset(
                        offset,
                        drawWithContent.size.height - with(drawWithContent) { thickness.toPx() },
                    ),
                    size = Size(length, with(drawWithContent) { thickness.toPx() }),
                    alpha = alpha.value,
                )
            }
        }
    }
}
