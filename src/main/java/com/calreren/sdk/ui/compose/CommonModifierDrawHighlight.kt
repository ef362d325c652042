/*
 * Draws the content first and then covers its whole area with a translucent sky-blue rectangle. An
 * alpha of 50 on the 0 to 255 scale gives about 20 percent opacity, so the content stays visible
 * beneath.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

internal class CommonModifierDrawHighlight :Function1<ContentDrawScope, Unit> {
    public override fun invoke(drawWithContent: ContentDrawScope) {
        drawWithContent.drawContent()
        val skyBlue = Color(red = 0, green = 165, blue = 242, alpha = 50)
        val size = drawWithContent.size
        drawWithContent.drawRect(
                                        color = skyBlue,
                                        topLeft = Offset.Zero,
                                        size = size
                                    )
    }
}
