/*
 * Loading box whose content size equals the root box from the scene's layout measurement, so it
 * spans the whole root; views bind through ViewHost.
 */
package com.calreren.sdk.box

import com.calreren.sdk.network.models.JGOLoadingBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.BackgroundView2
import com.calreren.sdk.ui.ViewBindable
import com.calreren.sdk.ui.ViewHost

class LoadingBox(
    params: JGOBox.Parameters<JGOLoadingBoxModel>
) : JGOBox(params), ViewHost {
    /**
     * Height and width ignore the inset and expression context passed in.
     */
    override fun provideContentHeight(
        size: JGOInsetAttribute,
        context: JGOExpressionContext
    ) = params.scene.context.layoutMeasurement.rootBox.height

    override fun provideContentWidth(
        size: JGOInsetAttribute,
        context: JGOExpressionContext
    ) = params.scene.context.layoutMeasurement.rootBox.width

    override fun bindView(view: BackgroundView2) = super<ViewHost>.bindView(view)
}
