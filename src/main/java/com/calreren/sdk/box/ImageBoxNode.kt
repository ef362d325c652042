/*
 * Adapts a JGOImageBox to PageContainer; binding an ImageView goes straight through to the base
 * image box behavior.
 */
package com.calreren.sdk.box

import com.calreren.sdk.network.models.JGOImageBoxModel
import com.calreren.sdk.ui.ImageView
import com.calreren.sdk.ui.PageContainer

internal class ImageBoxNode(
    parameters: Parameters<JGOImageBoxModel>
) : JGOImageBox(parameters), PageContainer {
    override fun bindView(view: ImageView) {
        super.bindView(view)
    }
}
