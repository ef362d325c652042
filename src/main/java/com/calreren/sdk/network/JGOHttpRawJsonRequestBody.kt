/*
 * Supplies a prebuilt JSON request body and returns the same OutgoingContent instance on every
 * call.
 */
package com.calreren.sdk.network

import io.ktor.http.content.OutgoingContent

internal class JGOHttpRawJsonRequestBody(
    private val jsonBody: OutgoingContent,
) : () -> OutgoingContent {
    override fun invoke(): OutgoingContent = jsonBody
}
