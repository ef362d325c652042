package com.calreren.sdk.span

import com.calreren.sdk.infra.ResourceLoader
import com.calreren.sdk.util.Base64Codec
import com.calreren.sdk.util.DataUri

/**
 * Reads the document at [fileUri] and returns its path (a data URI's file name when it has one)
 * with its bytes. data: URIs carry their own bytes; other URIs are read through [fileSystem].
 */
internal fun readFileContents(fileUri: String, fileSystem: ResourceLoader, base64: Base64Codec): Pair<String, ByteArray> {
    val dataUri = DataUri.parse(fileUri)
    if (dataUri != null) return (dataUri.fileName ?: fileUri) to dataUri.data
    return fileUri to fileSystem.readBytes(fileUri)
}
