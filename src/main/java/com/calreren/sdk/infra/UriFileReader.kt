/*
 * Reads a whole file into memory. content: URIs go through the application's content resolver, and
 * file: URIs go through the okio file system passed to FileStorage. Any other scheme raises
 * IOException.
 */
package com.calreren.sdk.infra

import android.app.Application
import android.net.Uri
import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.max

class UriFileReader(
    private val appContext: Application,
) : FileStorage(FileSystem.SYSTEM) {
    override fun readBytes(uri: String): ByteArray {
        if (uri.startsWith("content:")) {
            return appContext.contentResolver.openInputStream(Uri.parse(uri))?.use { reader ->
                val output = ByteArrayOutputStream(max(8192, reader.available()))
                reader.copyTo(output)
                output.toByteArray()
            } ?: throw RuntimeException("Could not open input stream for $uri")
        }

        val file = uri
            .takeIf { it.startsWith("file:") }
            ?.removePrefix("file://")
            ?.removePrefix("file:")
            ?: throw IOException("Not a file URI: $uri")

        return fileSystem.source(file.toPath()).buffer().use { it.readByteArray() }
    }
}
