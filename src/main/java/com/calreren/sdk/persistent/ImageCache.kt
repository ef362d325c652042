/*
 * Declares storage of image dimensions looked up by URL, with a kotlinx-serializable size record.
 */
package com.calreren.sdk.persistent

interface ImageCache {
    @kotlinx.serialization.Serializable
    data class ImageSize(
        val url: String,
        val width: Int,
        val height: Int
    )

    fun putImageSize(size: ImageSize)
    fun getImageSize(url: String): ImageSize?
}
