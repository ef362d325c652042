/*
 * Turns four consecutive action attributes into image-capture options and decides whether a
 * captured image must be re-encoded. fromParams normalizes each input: a wildcard type list
 * becomes empty, quality is clamped, size is parsed from WIDTHxHEIGHT, and scale defaults to
 * CONTAIN. needsTranscode then reads only the resulting fields.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.box.JGOImageSize
import com.calreren.sdk.actiondata.asFloat
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.actiondata.asStringList
import kotlin.ranges.coerceIn as clamp

data class CaptureOptions(
    val mimeTypes: Set<String>,
    val quality: Float,
    val size: JGOImageSize?,
    val scale: JGOImageCaptureScale,
) {
    companion object {
        fun fromParams(
            params: ActionParams,
            baseIndex: Int,
        ): CaptureOptions {
            // The type list comes from attribute baseIndex; the other
            // options sit at baseIndex + 1 to + 3.
            var types = params
                .resolveAttribute(baseIndex)
                .asStringList()
                .toSet()

            if (types.contains("*/*")) {
                types = setOf()
            }

            var quality = params
                .resolveAttribute(baseIndex + 1)
                .asFloat()
            // Example: 0.05 becomes 0.1, 1.5 becomes 1.0, and a null from asFloat gives 1.0.
            quality = quality?.clamp(0.1f, 1.0f) ?: 1.0f

            val rawSize = params
                .resolveAttribute(baseIndex + 2)
                .asString()
            val size = if (rawSize.isNullOrBlank()) {
                null
            } else {
                // Splits on lowercase x only. 640x480 gives 640 by 480. 640X480, 640 or 640x480x2
                // give null, as does any part that is not an integer.
                val sizeParts = rawSize.split("x")
                if (sizeParts.size != 2) {
                    null
                } else {
                    val width = sizeParts[0].toIntOrNull()
                    if (width != null) {
                        sizeParts[1].toIntOrNull()?.let { height ->
                            JGOImageSize(
                                width,
                                height,
                            )
                        }
                    } else {
                        null
                    }
                }
            }

            val rawImageCaptureScale = params
                .resolveAttribute(baseIndex + 3)
                .asString()

            // Case-insensitive match against each constant's jsonValue. No match, including a null
            // attribute, falls back to CONTAIN.
            val scale = JGOImageCaptureScale.values()
                .firstOrNull { it.jsonValue.equals(rawImageCaptureScale, ignoreCase = true) }
                ?: JGOImageCaptureScale.CONTAIN

            return CaptureOptions(
                mimeTypes = types,
                quality = quality,
                size = size,
                scale = scale,
            )
        }
    }

    fun imageMimeTypes(): Set<String> = mimeTypes.filter {
        it.startsWith("image/")
    }.toSet()

    fun needsTranscode(): Boolean = run {
        val mimeTypes = imageMimeTypes()
        if (mimeTypes.size == 1 && mimeTypes.single() == "image/jpeg") {
            true
        } else if (this.mimeTypes.isNotEmpty() &&
            !this.mimeTypes.contains("*/*") &&
            !this.mimeTypes.contains("image/*") &&
            !this.mimeTypes.contains("image/jpeg")
            ) {
            // JPEG is not an accepted output type
            false
        } else {
            quality < 1f || size != null
        }
    }

    override fun toString(): String {
        return "JGOCaptureOptions(mimeTypes=$mimeTypes, quality=$quality, size=$size, scale=$scale)"
    }
}
