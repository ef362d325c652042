/*
 * Reads the whole response body into a byte array through the client's body conversion.
 */
package com.calreren.sdk.network

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

internal object JGOHttpRawRequestBodyReader : suspend (HttpResponse) -> ByteArray {
    override suspend fun invoke(response: HttpResponse): ByteArray {
        return response.call.body()
    }
}
