/*
 * Parses a "widthxheight" string, such as "640x480", into an ImageSize for the given url.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.persistent.ImageCache.ImageSize

private object ImageSizeParser : Function2<String, String, ImageSize> {
    override fun invoke(url: String, data: String): ImageSize {
        // Malformed data without an "x" or with non-numeric parts throws.
        val values = data.split("x")
        return ImageSize(
            url = url,
            width = values[0].toInt(),
            height = values[1].toInt(),
        )
    }
}
