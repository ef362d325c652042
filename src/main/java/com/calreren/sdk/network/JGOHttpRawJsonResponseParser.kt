/*
 * Parses a response body into a JsonObject, and throws when the response is declared as some type
 * other than JSON.
 */
package com.calreren.sdk.network

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonObject

internal object JGOHttpRawJsonResponseParser : suspend (HttpResponse) -> JsonObject {
    override suspend fun invoke(response: HttpResponse): JsonObject {
        val contentType = response.contentType()
        // Parameters are dropped before the comparison, so application/json; charset=utf-8 still
        // matches. A response with no Content-Type is also parsed as JSON.
        if (contentType == null || contentType.withoutParameters() == ContentType.Application.Json) {
            return response.call.body()
        } else {
            // The message includes the body decoded as UTF-8 to show what arrived in place of
            // JSON.
            throw RuntimeException("Expected JSON but got $contentType: ${response.bodyAsText(Charsets.UTF_8)}")
        }
    }
}
