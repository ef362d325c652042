/*
 * Holds a PageContainer's image content and how it is laid out as Compose state. The content is
 * null until setBackground is called, and setImageLayout writes position, size and repeat in the
 * one call. Defaults are contain sizing, centred and no repeat.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.BoxContent
import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.box.JGOImageGravity
import com.calreren.sdk.ui.ImageView
import com.calreren.sdk.ui.PageContainer

class ImageBoxComposeState(viewModel: PageContainer) : BaseComposeState<PageContainer>(viewModel), ImageView {

    val backgroundState = mutableStateOf<BoxContent?>(null)
    val imageGravity = mutableStateOf(JGOImageGravity.CONTAIN)
    val imagePosition = mutableStateOf(JGOImageBox.ImagePosition.CENTER)
    val imageRepeat = mutableStateOf(JGOImageBox.ImageRepeat.NONE)


    override fun setBackground(content: BoxContent?) {
        backgroundState.value = content
    }

    override fun setImageLayout(
        imagePosition: JGOImageBox.ImagePosition,
        imageSize: JGOImageGravity,
        repeat: JGOImageBox.ImageRepeat,
    ) {
        this.imagePosition.value = imagePosition
        // The imageSize argument is stored in imageGravity.
        this.imageGravity.value = imageSize
        this.imageRepeat.value = repeat
    }
}
