/*
 * Turns an image box's position, size gravity and repeat attributes into a single setImageLayout
 * call on an ImageView target; any other View2 is left unchanged.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOImageBox
import com.calreren.sdk.box.JGOImageGravity
import com.calreren.sdk.box.params.PositionValue as PositionValueType

/*
 * ImageLayout = image (imageSize, imagePosition, imageRepeat)
 */
internal object ImageLayoutBinding : (View2, JGOImageBox) -> Unit {
    override fun invoke(target: View2, linkedBox: JGOImageBox) {
        if (target is ImageView) {
            // A null or empty position, or one missing from sPositionMappings, falls back to
            // TOP_LEFT; for example, an empty string skips the map lookup entirely.
            val imagePosition =(linkedBox.imagePosition.value.takeIf { !it.isNullOrEmpty() }
                ?.let { JGOImageBox.ImagePosition.sPositionMappings[it] }
                ?: JGOImageBox.ImagePosition.TOP_LEFT)
            val imageSizeAttr = linkedBox.imageSize
            val imageSize = imageSizeAttr.value
            // Repeat only applies to gravities that do not fill the box
            val repeat = when (imageSizeAttr.value) {
                JGOImageGravity.NATURAL, JGOImageGravity.CONTAIN -> linkedBox.imageRepeat.value
                // For COVER or STRETCH, the box's imageRepeat is ignored and NONE is sent instead.
                JGOImageGravity.COVER, JGOImageGravity.STRETCH -> JGOImageBox.ImageRepeat.NONE
            }
            val isIntrinsicSizeSpecified =
                linkedBox.sizeAttributes.intrinsicWidth.evaluator?.type == PositionValueType.ProportionalValue
                    || linkedBox.sizeAttributes.intrinsicHeight.evaluator?.type == PositionValueType.ProportionalValue
            target.setImageLayout(imagePosition, imageSize, repeat)
        }
    }
}
