package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOImageBox

/*
 * ImageSource
 * Sets the box's image source on the view
 */
internal object ImageSourceBinding : (View2, JGOImageBox) -> Unit {
    override fun invoke(target: View2, linkedBox: JGOImageBox) {
        // ImageView and BackgroundView get the same resolved source, and other views are skipped.
        if (target is ImageView) {
            target.setBackground(linkedBox.resolveImageSource())
        }else if (target is BackgroundView) {
            target.setBackground(linkedBox.resolveImageSource())
        }
    }
}
