/*
 * Closed set of box payloads: QR code text with its width and height, or a URL path.
 */
package com.calreren.sdk.box

sealed class BoxContent {
    data class QRCodeContent(
        val text: String,
        val width: Int,
        val height: Int
    ) : BoxContent()

    data class UrlContent(val path: String) : BoxContent()
}
