/*
 * Formats an image size as a "widthxheight" key, such as 640x480, ignoring the key argument.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.persistent.ImageCache.ImageSize

private object ImageSizeKeyFormatter : Function2<String, ImageSize, String> {
    override fun invoke(key: String, size: ImageSize): String = "${size.width}x${size.height}"
}
