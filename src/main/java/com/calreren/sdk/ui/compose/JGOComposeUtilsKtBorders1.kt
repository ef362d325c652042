/*
 * Paints a box's four borders as separate filled shapes, each in its own color, and then draws the
 * content clipped to the area the borders enclose. Border widths and corner radii arrive in dp and
 * are turned into pixels. An outer and an inner rectangle are derived from them, and each corner
 * radius is capped. At every rounded corner, the arc is split between the two sides that meet
 * there in proportion to their widths, and the companion helpers supply the ellipse bounds each
 * arc is traced in. Sides without a color are skipped, but the content clip always follows all
 * four corners.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import com.calreren.sdk.box.params.Corners
import com.calreren.sdk.ui.BorderParams
import androidx.compose.ui.unit.dp
import kotlin.math.min

/**
 * Holds the side widths and colors, whether the borders go outside the content bounds, the corner
 * radii in dp, and an opacity applied to every side's color.
 */
internal class JGOComposeUtilsKtBorders1 (
    private val borders: BorderParams,
    private val outline: Boolean,
    private val roundedCorners: Corners,
    private val alpha: Double,
): Function1<ContentDrawScope, Unit> {
    /**
     * Order matters here: all border bands are filled first, and the content is drawn once at the
     * end inside the inner clip, so the content never paints over a band.
     */
    public override fun invoke(drawWithContent: ContentDrawScope): Unit = with(drawWithContent) {
        // The widths are in dp.
        fun Float.toPx(): Float = dp.toPx()
        // These are the side widths in pixels, used to inset the inner rectangle and to split each
        // corner arc. For example, 2dp at density 3 gives 6px.
        val bl = borders.left.toPx()
        val bt = borders.top.toPx()
        val br = borders.right.toPx()
        val bb = borders.bottom.toPx()
        // With outline set, the borders sit outside the layout: the outer rectangle grows by each
        // width, so left and top go negative, and the inner rectangle equals the content bounds.
        // For a 100x50 px box with 4px sides, the outer rectangle spans -4..104 by -4..54.
        val outerBounds = if (outline) {
            Rect(
                                                    left = -borders.left.toPx(),
                                                    top = -borders.top.toPx(),
                                                    right = drawWithContent.size.width + borders.right.toPx(),
                                                    bottom = drawWithContent.size.height + borders.bottom.toPx()
                                                )
        } else {
            // Without outline, the bands are drawn within the layout bounds and take space from
            // the area left for the content.
            Rect(
                                                    left = 0f,
                                                    top = 0f,
                                                    right = drawWithContent.size.width,
                                                    bottom = drawWithContent.size.height
                                                )
        }
        // This is the inner edge of the bands and the outline of the content clip. For a 100x50 px
        // box with 4px sides and no outline, it spans 4..96 by 4..46.
        val insideBounds = Rect(
                                                left = outerBounds.left + bl,
                                                top = outerBounds.top + bt,
                                                right = outerBounds.right - br,
                                                bottom = outerBounds.bottom - bb
                                            )
        // A radius is capped at half the shorter outer side, so two corners on one side never
        // overlap. In a 100x40 px outer rectangle the cap is 20px, so a requested 30px radius
        // becomes 20px.
        val maxRadius = min(
                                                outerBounds.width / 2f,
                                                outerBounds.height / 2f
                                            )
        // Each corner radius is converted to pixels and then capped. A radius of zero selects the
        // square-corner branches below.
        val tlRadius = kotlin.math.min(
                                                roundedCorners.topLeft.toPx(),
                                                maxRadius
                                            )
        val trRadius = kotlin.math.min(
                                                roundedCorners.topRight.toPx(),
                                                maxRadius
                                            )
        val blRadius = kotlin.math.min(
                                                roundedCorners.bottomLeft.toPx(),
                                                maxRadius
                                            )
        val brRadius = kotlin.math.min(
                                                roundedCorners.bottomRight.toPx(),
                                                maxRadius
                                            )
        // This is the top side's share of the top-right corner's 90 degree arc, proportional to
        // its width. With a 2px top and a 6px right border, trSweep is 2 / 8 * 90 = 22.5, so the
        // top band takes 270..292.5 degrees and the right band takes the remaining 67.5.
        val trSweep = bt / (bt + br) * 90
        // brSweep is the right side's share of the bottom-right arc, counted from 0 degrees (the
        // right end) toward 90 (the bottom).
        val brSweep = br / (bb + br) * 90
        // blSweep is the bottom side's share of the bottom-left arc, counted from 90 degrees
        // toward 180.
        val blSweep = bb / (bb + bl) * 90
        // tlSweep is the left side's share of the top-left arc, counted from 180 degrees toward
        // 270. Angles grow clockwise on screen because y points down.
        val tlSweep = bl / (bt + bl) * 90
        // Each outer corner arc is traced in a box of side 2 x radius, anchored at that corner of
        // the outer rectangle.
        val tlRect = topLeftCorner(outerBounds, tlRadius)
        // Inner radii are the outer radius minus the adjacent widths, so each band keeps its
        // thickness around the corner. A 10px radius with a 4px left and a 3px top side gives an
        // ellipse box 12px wide and 14px tall at the inner top-left.
        val tliRect = topLeftCorner(
                                                insideBounds,
                                                x = tlRadius - bl,
                                                y = tlRadius - bt
                                            )

        // The top-right corner pairs the same way, using the right width on x and the top width on
        // y.
        val trRect = topRightCorner(outerBounds, trRadius)
        val triRect = topRightCorner(
                                                insideBounds,
                                                x = trRadius - br,
                                                y = trRadius - bt
                                            )
        // The bottom-left corner uses the left width on x and the bottom width on y for its inner
        // ellipse.
        val blRect = bottomLeftCorner(outerBounds, blRadius)
        val bliRect = bottomLeftCorner(
                                                insideBounds,
                                                x = blRadius - bl,
                                                y = blRadius - bb
                                            )
        // The bottom-right corner uses the right width on x and the bottom width on y for its
        // inner ellipse.
        val brRect = bottomRightCorner(outerBounds, brRadius)
        val briRect = bottomRightCorner(
                                                insideBounds,
                                                x = brRadius - br,
                                                y = brRadius - bb
                                            )
        // The left band runs from its split point on the bottom-left outer arc, up through the
        // left share of the top-left arc, and back down along the inner arcs. It is then closed
        // and filled, and it is skipped when leftColor is null.
        borders.leftColor?.let { color ->
            val path = Path()
            // forceMoveTo = true starts a new contour at the arc's first point, so the shape
            // begins at the split angle rather than at the origin.
            if (blRadius > 0f) {
                path.arcTo(
                                                            rect = blRect,
                                                            startAngleDegrees = 90f + blSweep,
                                                            sweepAngleDegrees = 90f - blSweep,
                                                            forceMoveTo = true
                                                        )
            } else {
                // With a square bottom-left corner, the band begins at the outer bottom-left point
                // instead of on an arc.
                path.drawPointEnd(outerBounds.bottomLeft)
            }
            if (tlRadius > 0f) {
                // The outer and inner top-left arcs cover the same tlSweep span in opposite
                // directions. This cuts the band's top end along the line where it meets the top
                // band.
                path.arcTo(
                                                            rect = tlRect,
                                                            startAngleDegrees = 180f,
                                                            sweepAngleDegrees = tlSweep,
                                                            forceMoveTo = false
                                                        )
                path.arcTo(
                                                            rect = tliRect,
                                                            startAngleDegrees = 180f + tlSweep,
                                                            sweepAngleDegrees = -tlSweep,
                                                            forceMoveTo = false
                                                        )
            } else {
                // At a square top-left corner, the band ends with the diagonal from the outer to
                // the inner corner point, the same edge the top band closes along.
                path.drawPointStart(outerBounds.topLeft)
                path.drawPointStart(insideBounds.topLeft)
            }
            // The inner bottom-left arc runs backward from 180 degrees to 90 + blSweep, which is
            // the angle the outer arc started from. close() therefore draws the band's mitred
            // bottom end.
            if (blRadius > 0f) {
                path.arcTo(
                                                            rect = bliRect,
                                                            startAngleDegrees = 180f,
                                                            sweepAngleDegrees = -90f + blSweep,
                                                            forceMoveTo = false
                                                        )
            } else {
                path.drawPointStart(
                                                            insideBounds.bottomLeft
                                                        )
            }
            // close() joins the last point back to the first, which completes the filled left
            // band.
            path.close()
            // Every band is filled with its own color, combined with the shared alpha.
            drawWithContent.drawPath(
                                                path = path,
                                                color = color.toColorLongWithAlpha(alpha)
                                            )
        }
        // The right band is built the same way: it goes from the top-right split point, down
        // through the right share of the bottom-right arc, and back along the inner arcs.
        borders.rightColor?.let { color ->
            val path = Path()
            // Starting at 270 + trSweep leaves 270..270 + trSweep of this arc to the top band.
            if (trRadius > 0f) {
                path.arcTo(
                                                            rect = trRect,
                                                            startAngleDegrees = 270f + trSweep,
                                                            sweepAngleDegrees = 90f - trSweep,
                                                            forceMoveTo = true
                                                        )
            } else {
                path.drawPointEnd(outerBounds.topRight)
            }
            // At the bottom-right, the right share spans 0 to brSweep degrees, first on the outer
            // arc and then in reverse on the inner arc.
            if (brRadius > 0f) {
                path.arcTo(
                                                            rect = brRect,
                                                            startAngleDegrees = 0f,
                                                            sweepAngleDegrees = brSweep,
                                                            forceMoveTo = false
                                                        )
                path.arcTo(
                                                            rect = briRect,
                                                            startAngleDegrees = brSweep,
                                                            sweepAngleDegrees = -brSweep,
                                                            forceMoveTo = false
                                                        )
            } else {
                path.drawPointStart(outerBounds.bottomRight)
                path.drawPointStart(insideBounds.bottomRight)
            }
            // The inner top-right arc goes back from 0 (that is, 360) degrees to 270 + trSweep,
            // matching the band's starting angle.
            if (trRadius > 0f) {
                path.arcTo(
                                                            rect = triRect,
                                                            startAngleDegrees = 0f,
                                                            sweepAngleDegrees = -90f + trSweep,
                                                            forceMoveTo = false
                                                        )
            } else {
                path.drawPointStart(
                                                            insideBounds.topRight
                                                        )
            }
            // Closing draws the mitre line at the top-right end of the band.
            path.close()
            drawWithContent.drawPath(
                                                path = path,
                                                color = color.toColorLongWithAlpha(alpha)
                                            )
        }
        // The top band runs from the top-left split point across the top shares of both upper
        // corners, then returns along the inner edge.
        borders.topColor?.let { color ->
            val path = Path()
            // Starting at 180 + tlSweep leaves 180..180 + tlSweep of this arc to the left band.
            if (tlRadius > 0f) {
                path.arcTo(
                                                            rect = tlRect,
                                                            startAngleDegrees = 180f + tlSweep,
                                                            sweepAngleDegrees = 90f - tlSweep,
                                                            forceMoveTo = true
                                                        )
            } else {
                path.drawPointEnd(outerBounds.topLeft)
            }
            // The top band takes 270..270 + trSweep of the top-right arc, which is the span the
            // right band left unused.
            if (trRadius > 0f) {
                path.arcTo(
                                                            rect = trRect,
                                                            startAngleDegrees = 270f,
                                                            sweepAngleDegrees = trSweep,
                                                            forceMoveTo = false
                                                        )
                path.arcTo(
                                                            rect = triRect,
                                                            startAngleDegrees = 270f + trSweep,
                                                            sweepAngleDegrees = -trSweep,
                                                            forceMoveTo = false
                                                        )
            } else {
                path.drawPointStart(outerBounds.topRight)
                path.drawPointStart(insideBounds.topRight)
            }
            // This arc ends at 180 + tlSweep on the inner top-left ellipse, matching the outer
            // starting angle so close() forms the mitre.
            if (tlRadius > 0f) {
                path.arcTo(
                                                            rect = tliRect,
                                                            startAngleDegrees = 270f,
                                                            sweepAngleDegrees = -90f + tlSweep,
                                                            forceMoveTo = false
                                                        )
            } else {
                path.drawPointStart(
                                                            insideBounds.topLeft
                                                        )
            }
            path.close()
            drawWithContent.drawPath(
                                                path = path,
                                                color = color.toColorLongWithAlpha(alpha)
                                            )
        }
        // The bottom band runs from the bottom-right split point along the bottom shares of both
        // lower corners, then returns along the inner edge.
        borders.bottomColor?.let { color ->
            val path = Path()
            // The bottom band takes brSweep..90 of the bottom-right arc, after the right band's
            // 0..brSweep.
            if (brRadius > 0f) {
                path.arcTo(
                                                            rect = brRect,
                                                            startAngleDegrees = brSweep,
                                                            sweepAngleDegrees = 90f - brSweep,
                                                            forceMoveTo = true
                                                        )
            } else {
                path.drawPointEnd(outerBounds.bottomRight)
            }
            // It takes 90..90 + blSweep of the bottom-left arc, and the left band keeps the rest.
            if (blRadius > 0f) {
                path.arcTo(
                                                            rect = blRect,
                                                            startAngleDegrees = 90f,
                                                            sweepAngleDegrees = blSweep,
                                                            forceMoveTo = false
                                                        )
                path.arcTo(
                                                            rect = bliRect,
                                                            startAngleDegrees = 90f + blSweep,
                                                            sweepAngleDegrees = -blSweep,
                                                            forceMoveTo = false
                                                        )
            } else {
                path.drawPointStart(outerBounds.bottomLeft)
                path.drawPointStart(insideBounds.bottomLeft)
            }
            // This returns from 90 degrees to brSweep on the inner bottom-right arc, closing
            // against the band's starting angle.
            if (brRadius > 0f) {
                path.arcTo(
                                                            rect = briRect,
                                                            startAngleDegrees = 90f,
                                                            sweepAngleDegrees = -90f + brSweep,
                                                            forceMoveTo = false
                                                        )
            } else {
                path.drawPointStart(
                                                            insideBounds.bottomRight
                                                        )
            }
            path.close()
            drawWithContent.drawPath(
                                                path = path,
                                                color = color.toColorLongWithAlpha(alpha)
                                            )
        }
        // Content is clipped to the area inside the borders
        val insidePath = Path()
        // The clip outline is traced clockwise from the top-left. Each corner is a full 90 degree
        // inner arc, or the inner corner point when that radius is zero.
        if (tlRadius > 0) {
            insidePath.arcTo(
                                            rect = tliRect,
                                            startAngleDegrees = 180f,
                                            sweepAngleDegrees = 90f,
                                            forceMoveTo = true
                                        )
        } else {
            insidePath.drawPointEnd(insideBounds.topLeft)
        }
        // At the top-right, the arc goes from 270 to 360 degrees, from the top edge round to the
        // right edge.
        if (trRadius > 0) {
            insidePath.arcTo(
                                            rect = triRect,
                                            startAngleDegrees = 270f,
                                            sweepAngleDegrees = 90f,
                                            forceMoveTo = false
                                        )
        } else {
            insidePath.drawPointStart(insideBounds.topRight)
        }
        // At the bottom-right, the arc goes from 0 to 90 degrees, down to the bottom edge.
        if (brRadius > 0) {
            insidePath.arcTo(
                                            rect = briRect,
                                            startAngleDegrees = 0f,
                                            sweepAngleDegrees = 90f,
                                            forceMoveTo = false
                                        )
        } else {
            insidePath.drawPointStart(insideBounds.bottomRight)
        }
        // At the bottom-left, the arc goes from 90 to 180 degrees, which leads back toward the
        // starting top-left corner.
        if (blRadius > 0) {
            insidePath.arcTo(
                                            rect = bliRect,
                                            startAngleDegrees = 90f,
                                            sweepAngleDegrees = 90f,
                                            forceMoveTo = false
                                        )
        } else {
            insidePath.drawPointStart(insideBounds.bottomLeft)
        }
        // Closing joins the bottom-left back to the top-left along the inner left edge.
        insidePath.close()
        // Intersect keeps drawing inside the path. With outline off, the content is trimmed by the
        // border widths, and its corners follow the inner radii.
        drawWithContent.clipPath(
                            path = insidePath,
                            clipOp = ClipOp.Intersect
                        ) {
            // This is the only drawContent call, made after every band has been filled.
            drawWithContent.drawContent()
        }
    }

    /**
     * These helpers place a corner's ellipse bounds in a parent rectangle. x and y are radii, and
     * y defaults to x for the circular outer corners.
     */
    public companion object {
        private fun topLeftCorner(parent: Rect, x: Float, y: Float = x): Rect {
            // Negative radii are clamped to 0. For example, x = -2 gives width 0, so the arc
            // collapses onto the parent's corner point.
            val width = (if (x < 0f) 0f else x) * 2
            val height = (if (y < 0f) 0f else y) * 2
            return Rect(
                                                    left = parent.left,
                                                    top = parent.top,
                                                    right = parent.left + width,
                                                    bottom = parent.top + height
                                                )
        }

            /**
             * The box is anchored at the parent's top-right, extending left by 2x and down by 2y.
             */
            private fun topRightCorner(parent: Rect, x: Float, y: Float = x): Rect {
            val width = (if (x < 0f) 0f else x) * 2
            val height = (if (y < 0f) 0f else y) * 2
            return Rect(
                                                    left = parent.right - width,
                                                    top = parent.top,
                                                    right = parent.right,
                                                    bottom = parent.top + height
                                                )
        }

            /**
             * The box is anchored at the parent's bottom-right, extending left by 2x and up by 2y.
             */
            private fun bottomRightCorner(parent: Rect, x: Float, y: Float = x): Rect {
            val width = (if (x < 0f) 0f else x) * 2
            val height = (if (y < 0f) 0f else y) * 2
            return Rect(
                                                    left = parent.right - width,
                                                    top = parent.bottom - height,
                                                    right = parent.right,
                                                    bottom = parent.bottom
                                                )
        }

            /**
             * The box is anchored at the parent's bottom-left, extending right by 2x and up by 2y.
             */
            private fun bottomLeftCorner(parent: Rect, x: Float, y: Float = x): Rect {
            val width = (if (x < 0f) 0f else x) * 2
            val height = (if (y < 0f) 0f else y) * 2
            return Rect(
                                                    left = parent.left,
                                                    top = parent.bottom - height,
                                                    right = parent.left + width,
                                                    bottom = parent.bottom
                                                )
        }
    }
}
