/*
 * Builds radial gradient parameters from the box and sends them to the CameraView2 with
 * setPreview, after combining each color's opacity attribute with that color's parsed alpha.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.DpOffset
import com.calreren.sdk.box.RadialGradientBox
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors

internal object JGOViewBindingsBindingsMap1_8_1 : Function2<CameraView2, RadialGradientBox, Unit> {
    override fun invoke(bind: CameraView2, linkedBox: RadialGradientBox) {
        val context = JGOExpressionContext.EMPTY

        // Each color's opacity attribute is scaled by the alpha of the parsed color itself.
        // startColor
        val startColor = linkedBox.startColor.evaluate(context)?.let { Color2.parseOrNull(it) } ?: DefaultColors.TRANSPARENT
        // If evaluation or parsing gives null, the alpha comes from the same default that is used
        // for the color.
        val startAlpha = linkedBox.startColor.evaluate(context)?.let { Color2.parseOrNull(it)?.alpha } ?: DefaultColors.TRANSPARENT.alpha
        // Example: a startOpacity of 0.5 with a parsed alpha of 51 passes 0.5 * 51 / 255 = 0.1 to
        // withOpacity; a non-Number opacity throws ClassCastException.
        val startColorWithOpacity = startColor.withOpacity((linkedBox.startOpacity.value as Number).toDouble() * (startAlpha / 255.0))
        // endColor
        val endColor = linkedBox.endColor.evaluate(context)?.let { Color2.parseOrNull(it) } ?: DefaultColors.BLACK
        // An unparsable end color falls back to DefaultColors.BLACK, not to TRANSPARENT as the
        // start color does.
        val endAlpha = linkedBox.endColor.evaluate(context)?.let { Color2.parseOrNull(it)?.alpha } ?: DefaultColors.BLACK.alpha
        val endColorWithOpacity = endColor.withOpacity((linkedBox.endOpacity.value as Number).toDouble() * (endAlpha / 255.0))

        val start = DpOffset(
            (linkedBox.startX.value as Number).toFloat(),
            (linkedBox.startY.value as Number).toFloat()
        )
        val radius  = (linkedBox.radius.value as Number).toFloat()
        bind.setPreview(RadialGradientParameters(
            start = start,
            radius = radius,
            startColor = startColorWithOpacity,
            endColor = endColorWithOpacity,
        ))
    }
}
