/*
 * Computes a page's pixel size from the maximum width or height of the page constraints, scaling
 * the other side to keep the viewport's aspect ratio. FILL_HORIZONTAL fixes the width,
 * FILL_VERTICAL fixes the height, and CONTAIN chooses between them.
 */
package com.calreren.sdk.android.ui.compose

import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

enum class PageFit(
    val size: (pageSize: Constraints, viewportWidth: Int, viewportHeight: Int) -> IntSize
) {
    /**
     * For example, maxWidth 1000 and a 400x300 viewport give a height of 1000/400*300 = 750, so
     * the size is 1000x750.
     */
    FILL_HORIZONTAL(
        { pageSize, viewportWidth, viewportHeight ->
            IntSize(
                width = pageSize.maxWidth,
                height = (pageSize.maxWidth.toFloat() / viewportWidth * viewportHeight).roundToInt()
            )
        }
    ),
    /**
     * For example, maxHeight 600 and a 400x300 viewport give a width of 600/300*400 = 800, so the
     * size is 800x600.
     */
    FILL_VERTICAL(
        { pageSize, viewportWidth, viewportHeight ->
            IntSize(
                width = (pageSize.maxHeight.toFloat() / viewportHeight * viewportWidth).roundToInt(),
                height = pageSize.maxHeight
            )
        }
    ),
    /**
     * For example, 1000x600 constraints and a 400x300 viewport give ratios of 0.4 for width and
     * 0.5 for height. The width ratio is smaller, so FILL_VERTICAL applies and yields 800x600,
     * which fits within the constraints.
     */
    CONTAIN(
        { pageSize, viewportWidth, viewportHeight ->
            val scaleWidth = viewportWidth.toFloat() / pageSize.maxWidth
            val scaleHeight = viewportHeight.toFloat() / pageSize.maxHeight
            // A smaller width ratio selects FILL_VERTICAL; otherwise, ties included,
            // FILL_HORIZONTAL.
            if (scaleWidth < scaleHeight) {
                FILL_VERTICAL.size(pageSize, viewportWidth, viewportHeight)
            } else {
                FILL_HORIZONTAL.size(pageSize, viewportWidth, viewportHeight)
            }
        }
    )
}
