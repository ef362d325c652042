/*
 * Registers the image box's attributes on a binding scope for a View2 target in three groups:
 * layout keys go to ImageLayoutBinding, the source key goes to ImageSourceBinding, and the pan and
 * zoom keys go to ZoomableImageBinding.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.ui.JGOViewBindings.BindingScope

/*
 * ImageBox:
 * - attributes:
 *   - image layout(imageSize, imagePosition, imageRepeat)
 *   - image source
 *   - zoom factor and pan position
 */
internal object ImageBoxBinding : (BindingScope<JGOImageBox, View2>) -> Unit {
    override fun invoke(scope: BindingScope<JGOImageBox, View2>) {
        scope.bind(
            JGONodeAttributeKey.IMAGEBOX_IMAGE_SIZE,
            JGONodeAttributeKey.IMAGEBOX_IMAGE_POSITION,
            JGONodeAttributeKey.IMAGEBOX_IMAGE_REPEAT,
            ImageLayoutBinding
        )
        scope.bind(JGONodeAttributeKey.IMAGEBOX_IMAGE_SOURCE, ImageSourceBinding)
        // Pan X, pan Y and zoom share one binder, and that binder acts only for a ZoomableImageBox
        // whose state has been restored.
        scope.bind(
            JGONodeAttributeKey.IMAGEBOX_PAN_X,
            JGONodeAttributeKey.IMAGEBOX_PAN_Y,
            JGONodeAttributeKey.IMAGEBOX_ZOOM,
            ZoomableImageBinding
        )
    }
}
