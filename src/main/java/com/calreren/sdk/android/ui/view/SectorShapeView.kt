/*
 * Draws one segment of a ring as a single filled path, from the shape's start angle and sweep in
 * degrees and a radius and thickness converted from dp to pixels through scale. Angles start at
 * the right and grow clockwise, because canvas y points down. The path runs along the start edge,
 * follows an arc inscribed in the view bounds, crosses the end edge, returns along an arc inset by
 * the thickness, and closes. Each edge is either a straight line or a half-circle cap, and nothing
 * is drawn until both shape and paint are set.
 */
package com.calreren.sdk.android.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.calreren.sdk.ui.AnnulusParameters
import com.calreren.sdk.ui.ValueHolder

@SuppressLint("ViewConstructor")
class SectorShapeView(
    context: Context,
    private val scale: ValueHolder,
) : View(context) {

    /**
     * Plain fields: assigning them does not invalidate the view, so a redraw has to be requested
     * separately.
     */
    var shape: AnnulusParameters? = null
    var paint: Paint? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val shape = shape ?: return
        val paint = paint ?: return

        val width = width
        val height = height
        // Integer division, so an odd width puts the centre half a pixel to the left.
        val midX = width / 2
        val midY = height / 2

        val strokeWidth = scale.dpToPx(shape.thickness)
        val radius = scale.dpToPx(shape.radius)

        val arc = shape.arc

        val startAngle = shape.startAngle
        val endAngle = startAngle + arc
        val firstEndpointAngleRad = Math.toRadians(startAngle.toDouble())
        val secondEndpointAngleRad = Math.toRadians(endAngle.toDouble())

        // Endpoints at radius
        val firstOuterEndpointX =
            (
                radius *
                    Math.cos(firstEndpointAngleRad) + midX
                ).toFloat()
        val firstOuterEndpointY =
            (
                radius *
                    Math.sin(firstEndpointAngleRad) + midY
                ).toFloat()
        val secondOuterEndpointX =
            (
                radius *
                    Math.cos(secondEndpointAngleRad) + midX
                ).toFloat()
        val secondOuterEndpointY =
            (
                radius * Math.sin(secondEndpointAngleRad) +
                    midY
                ).toFloat()

        // Endpoints at radius + strokeWidth
        val firstInnerEndpointX =
            (
                (radius + strokeWidth) *
                    Math.cos(firstEndpointAngleRad) + midX
                ).toFloat()
        val firstInnerEndpointY =
            (
                (radius + strokeWidth) *
                    Math.sin(firstEndpointAngleRad) + midY
                ).toFloat()
        val secondInnerEndpointX =
            (
                (radius + strokeWidth) *
                    Math.cos(secondEndpointAngleRad) + midX
                ).toFloat()
        val secondInnerEndpointY =
            (
                (radius + strokeWidth) *
                    Math.sin(secondEndpointAngleRad) + midY
                ).toFloat()

        // Half the thickness, so each cap is a semicircle whose diameter spans one edge of the
        // ring.
        val endCapPaddingRect = strokeWidth / 2

        val path = Path()
        path.moveTo(firstOuterEndpointX, firstOuterEndpointY)
        // Beginning cap
        if (shape.roundingStartCap) {
            val startEndpointCapX =
                (
                    firstInnerEndpointX +
                        firstOuterEndpointX
                    ) / 2
            val startEndpointCapY =
                (
                    firstInnerEndpointY +
                        firstOuterEndpointY
                    ) / 2
            val startEndpoint =
                RectF(
                    startEndpointCapX - endCapPaddingRect,
                    startEndpointCapY - endCapPaddingRect,
                    startEndpointCapX + endCapPaddingRect,
                    startEndpointCapY + endCapPaddingRect
                )
            // Sweeping 180° from 180+startAngle runs from the radius point to the radius+thickness
            // point and bulges away from the sector. In the example it goes from (90,50) over
            // (95,45) to (100,50).
            path.arcTo(
                startEndpoint,
                180 + startAngle,
                180f
            )
        } else {
            path.lineTo(firstInnerEndpointX, firstInnerEndpointY)
        }
        // The arc has a radius of half the view size; arcTo adds a straight line first if the
        // current point is not at the arc's start.
        path.arcTo(
            RectF(
                0f,
                0f,
                width.toFloat(),
                height.toFloat()
            ),
            startAngle,
            arc
        )

        // End Cap
        if (shape.roundingEndCap) {
            val endEndpointCapX =
                (
                    secondOuterEndpointX +
                        secondInnerEndpointX
                    ) / 2
            val endEndpointCapY =
                (
                    secondOuterEndpointY +
                        secondInnerEndpointY
                    ) / 2

            val endEndpoint =
                RectF(
                    endEndpointCapX - endCapPaddingRect,
                    endEndpointCapY - endCapPaddingRect,
                    endEndpointCapX + endCapPaddingRect,
                    endEndpointCapY + endCapPaddingRect
                )
            // This cap starts at the radius+thickness point and ends at the radius point. In the
            // example it goes from (50,100) over (45,95) to (50,90).
            path.arcTo(
                endEndpoint,
                endAngle,
                180f
            )
        } else {
            path.lineTo(secondOuterEndpointX, secondOuterEndpointY)
        }

        // The negative sweep runs back from the end angle to the start angle on a circle of radius
        // width/2 - strokeWidth.
        path.arcTo(
            RectF(
                strokeWidth,
                strokeWidth,
                width - strokeWidth,
                height - strokeWidth
            ),
            endAngle,
            - arc
        )
        // Closing joins the end of the inner arc to the first point, sealing the shape for the
        // fill.
        path.close()
        canvas.drawPath(path, this.paint!!)
    }
}
