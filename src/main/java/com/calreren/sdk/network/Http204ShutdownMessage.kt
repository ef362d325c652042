/*
 * Supplies a fixed shutdown message text for an HTTP 204 response.
 */
package com.calreren.sdk.network

internal object Http204ShutdownMessage : () -> String {
    override fun invoke() = "HTTP 204 No Content, shutting down"
}
