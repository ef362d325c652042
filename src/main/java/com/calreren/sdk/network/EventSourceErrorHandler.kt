/*
 * Decides how the event-source connection reacts to an error: an HTTP 204 response is logged
 * through the factory's logger and shuts the stream down, while any other error returns PROCEED.
 */
package com.calreren.sdk.network

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.logVerbose
import com.launchdarkly.eventsource.ConnectionErrorHandler
import com.launchdarkly.eventsource.UnsuccessfulResponseException

internal class EventSourceErrorHandler(
    private val factory: JGOOkHttpEventSourceFactory,
) : ConnectionErrorHandler {
    override fun onConnectionError(e: Throwable): ConnectionErrorHandler.Action {
        return when {
            e is UnsuccessfulResponseException && e.code == 204 -> {
                factory.logger.logVerbose("JGOEventSource") {
                    "No new data to pull from the server"
                }
                // SHUTDOWN tells the library to stop the stream rather than retry.
                ConnectionErrorHandler.Action.SHUTDOWN
            }
            else -> ConnectionErrorHandler.Action.PROCEED
        }
    }
}
