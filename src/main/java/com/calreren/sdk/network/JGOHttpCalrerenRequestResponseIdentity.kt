/*
 * Returns the given response unchanged, so a caller that expects a response transform receives the
 * raw HttpResponse.
 */
package com.calreren.sdk.network

import io.ktor.client.statement.HttpResponse

internal object JGOHttpCalrerenRequestResponseIdentity : suspend (HttpResponse) -> HttpResponse {
    override suspend fun invoke(response: HttpResponse): HttpResponse = response
}
