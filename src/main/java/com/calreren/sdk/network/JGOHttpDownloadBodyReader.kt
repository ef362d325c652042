/*
 * Returns the response body as a ByteReadChannel so that a download can be consumed as a byte
 * stream rather than as one array.
 */
package com.calreren.sdk.network

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.ByteReadChannel

internal object JGOHttpDownloadBodyReader : suspend (HttpResponse) -> ByteReadChannel {
    override suspend fun invoke(response: HttpResponse): ByteReadChannel {
        return response.bodyAsChannel()
    }
}
