/*
 * Builds a form-encoded request body from a map supplier, calling the supplier again each time a
 * body is requested.
 */
package com.calreren.sdk.network

import io.ktor.client.request.forms.FormDataContent
import io.ktor.http.Parameters
import io.ktor.http.content.OutgoingContent

internal class JGOHttpCalrerenRequestHttpResponse(
    private val data: () -> Map<String, String>,
) : () -> OutgoingContent {
    override fun invoke(): OutgoingContent {
        return FormDataContent(
            Parameters.build {
                // Each map entry becomes one form parameter, so an empty map produces an empty
                // form body.
                for (entry in data()) {
                    append(entry.key, entry.value)
                }
            }
        )
    }
}
