package com.calreren.sdk.util

/**
 * The SDK's Base64 codec (standard alphabet, padded, no line breaks), as injected into the
 * action context and the Span document upload.
 */
class Base64Codec {
    fun encode(bytes: ByteArray): String = java.util.Base64.getEncoder().encodeToString(bytes)
}
