/*
 * Lets the Coil image loader serve data URIs from memory. The factory parses the request Uri into
 * a DataUri. The fetcher then wraps its bytes in an okio buffer and returns them as a
 * memory-sourced image with the URI's MIME type.
 */
package com.calreren.sdk.network

import android.content.Context
import android.net.Uri
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import com.calreren.sdk.util.DataUri
import okio.Buffer

/**
 * An image fetch that reads data from memory
 * loaded from parsing [DataUri]
 * */
internal class InMemoryImageFetcher(val context: Context, val source: DataUri) : Fetcher {
    override suspend fun fetch(): FetchResult {
        val buffer = Buffer().also {
            it.write(source.data)
        }
        val streamSource = ImageSource(buffer, context)
        return SourceResult(
            source = streamSource,
            mimeType = source.mime,
            dataSource = coil.decode.DataSource.MEMORY
        )
    }

    class Factory : Fetcher.Factory<Uri> {
        override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher? {
            // Only Uri data reaches this factory.
            val uri: Uri = data
            // A string that does not parse as a data URI yields null, so this factory declines the
            // request and other fetchers can handle it.
            val uriAsDataUri = DataUri.parse(uri.toString()) ?: return null
            return InMemoryImageFetcher(options.context, uriAsDataUri)
        }
    }
}
