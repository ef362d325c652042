/*
 * Parses a data: URI into its media type, optional file name and decoded bytes. The header between
 * "data:" and the first comma is split on ';'. A leading bare token sets the media type, a bare
 * "base64" token selects base64 decoding, and key=value pairs fill a fixed set of recognized
 * attributes. Everything after the first comma is URL-decoded, then either base64-decoded or
 * encoded as UTF-8 bytes.
 */
package com.calreren.sdk.util

import io.ktor.http.decodeURLPart
import io.ktor.util.decodeBase64Bytes
import io.ktor.utils.io.charsets.encodeToByteArray

class DataUri(val mime: String, val fileName: String?, val data: ByteArray) {
    companion object {
        private val BASE64_ENCODINGS = listOf("base64")
        fun parse(uri: String): DataUri? {
            val charset = Charsets.UTF_8
            // Input that does not start with "data:" (in any case) or has no comma gives null
            // rather than an exception.
            if (!(uri.startsWith("data:", ignoreCase = true) && uri.contains(','))) {
                return null
            }

            val attributes = mutableMapOf(
                "charset" to "",
                "filename" to "",
                "content-disposition" to ""
            )
            // Records which attributes are already set, so that for a repeated key the first
            // non-blank value wins.
            val populated = mutableMapOf<String, Boolean>().apply {
                attributes.forEach { put(it.key, false) }
            }

            var mimeType = "text/plain"
            var encoding: String? = null
            var encodingSet = false

            val firstComma = uri.indexOf(',')
            uri.substring("data:".length, firstComma).split(';').forEachIndexed { i, entry ->
                val lower = entry.lowercase()

                val key: String
                val value: String
                val equalSeparator = lower.indexOf('=')
                // Keys come from the lowercased entry but values from the original entry, so a
                // file name keeps its case while a media type, being a bare key, is lowercased.
                if (equalSeparator == -1) {
                    key = lower.decodeURLPart(charset = charset).trim()
                    value = ""
                } else {
                    key = lower.substring(0, equalSeparator).decodeURLPart(charset = charset).trim()
                    value = entry.substring(entry.indexOf('=') + 1).decodeURLPart(charset = charset).trim()
                }

                // Only the first entry can set the media type. e.g.
                // "data:image/png;filename=a.png;base64,..." yields mime "image/png", fileName
                // "a.png" and base64 decoding.
                if (i == 0 && equalSeparator == -1 && key.isNotBlank()) {
                    // "...the default value can be overridden by including the media type at the beginning of the URL."
                    mimeType = key
                } else if (equalSeparator == -1) {
                    if (key.lowercase() in BASE64_ENCODINGS && !encodingSet) {
                        encodingSet = true
                        encoding = key
                    }
                } else {
                    val attribute = key.lowercase()
                    // Unknown keys and blank values are ignored, so the attribute keeps its empty
                    // default and later reads as null.
                    if (value.isNotBlank() && attributes.containsKey(attribute) && populated[attribute] != true) {
                        attributes[attribute] = value
                        populated[attribute] = true
                    }
                }
            }

            // Percent-escapes in the payload are resolved before any base64 decoding.
            val data = uri.substring(firstComma + 1).decodeURLPart(charset = charset)
            val cs = attributes["charset"]?.takeIf(String::isNotBlank)
            val filename = attributes["filename"]?.takeIf(String::isNotBlank)
            val contentDisposition = attributes["content-disposition"]?.takeIf(String::isNotBlank)

            val decodedData = if ("base64".equals(encoding, ignoreCase = true)) {
                data.decodeBase64Bytes()
            } else if (charset == Charsets.UTF_8) {
                data.encodeToByteArray()
            } else {
                // TODO: handle user-defined charsets
                charset.newEncoder().encodeToByteArray(data, 0, data.length)
            }

            return DataUri(
                mime = mimeType,
                fileName = filename,
                data = decodedData
            )
        }
    }
}
