package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.box.ZoomableImageBox

/*
 * For zoomable image boxes:
 *   - resets the view once the box's state has been restored
 */
internal object ZoomableImageBinding : (View2, JGOImageBox) -> Unit {
    override fun invoke(target: View2, linkedBox: JGOImageBox) {
        // Nothing happens unless the box is zoomable, its state is restored and the view is a
        // BackgroundView.
        if (linkedBox is ZoomableImageBox) {
            if (linkedBox.stateRestored) {
                if (target is BackgroundView) {
                    val panX = linkedBox.panXAttr.value.toFloat()
                    val panY = linkedBox.panYAttr.value.toFloat()
                    val zoom = linkedBox.zoomAttr.value.toFloat()
                    target.reset()
                }
            }
        }
    }
}
