/*
 * Attaches each observed response to the inspector request stored on its call, which updates that
 * request's response state when the response arrives.
 */
package com.calreren.sdk.network

import com.calreren.sdk.inspector.JGOAppInspector
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Intercepts network response events for app inspector logging
 */
internal class JGOHttpClientResponseObserver(
    private val http: JGOHttp,
) : suspend (HttpResponse) -> Unit {
    override suspend fun invoke(response: HttpResponse) {
        // Calls that carry no attribute under http.attributeKey are skipped. Setting the flow's
        // value replaces any earlier response for that request.
        val request = response.call.attributes.getOrNull(http.attributeKey)
        if (request != null) {
            (request.responses as MutableStateFlow<JGOAppInspector.NetworkRequest.Response?>).value =
                JGOAppInspector.NetworkRequest.from(response)
        }
    }
}
