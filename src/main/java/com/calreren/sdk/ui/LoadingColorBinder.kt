/*
 * Paints the loading view's background with the box's foreground color, resolved against an empty
 * expression context by resolveFgColorOrDefault.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.LoadingBox
import com.calreren.sdk.parsers.JGOExpressionContext

internal object LoadingColorBinder : (BackgroundView2, LoadingBox) -> Unit {
    override fun invoke(view: BackgroundView2, linkedBox: LoadingBox) {
        val context = JGOExpressionContext.EMPTY
        view.setBackgroundColor(linkedBox.commonStyle.resolveFgColorOrDefault(context))
    }
}
