/*
 * Opens a server-sent-events connection with the LaunchDarkly EventSource client over OkHttp and
 * turns it into a flow of JGOMessageEvent values. Each request builds a handler that pushes every
 * message into the flow's channel and a logger adapter that sends library logs to JGOLogger. The
 * source starts as soon as the flow body runs, the channel closes only when the source reaches
 * SHUTDOWN, and the returned teardown closes the source when the flow ends.
 */
package com.calreren.sdk.network

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.util.BlockingCallbackFlow
import com.calreren.sdk.util.FlowWrapper
import com.launchdarkly.eventsource.EventSource
import com.launchdarkly.eventsource.ReadyState
import kotlinx.coroutines.channels.trySendBlocking
import com.launchdarkly.eventsource.EventHandler
import com.launchdarkly.eventsource.Logger
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl

internal class JGOOkHttpEventSourceFactory(
    val logger: JGOLogger
) : JGOHttpRequester {
    override fun request(
        url: String,
        headers: Map<String, String>,
    ): FlowWrapper<JGOMessageEvent> = BlockingCallbackFlow { holder ->
        lateinit var es: EventSource

        // The handler reads es, which is assigned only after the handler is built, so es must be
        // lateinit.
        val handler = object : EventHandler {
            override fun onComment(comment: String) {
                logger.v(LOG_TAG) { "Comment: $comment" }
            }

            override fun onOpen() {
                logger.v(LOG_TAG) { "Connection opened" }

            }

            override fun onClosed() {
                logger.v(LOG_TAG) { "Connection closed, state == ${es.state}" }
                // Other closed states leave the channel open, so the flow outlives closes that are
                // not a shutdown.
                if (es.state == ReadyState.SHUTDOWN) {
                    // The event source was shut down: end the flow
                    holder.channel.close()
                }
            }

            override fun onMessage(event: String, messageEvent: com.launchdarkly.eventsource.MessageEvent) {
                val data = messageEvent.data
                // trySendBlocking holds the library's callback thread while the channel is full,
                // so a slow collector slows event reading instead of losing messages.
                holder.channel.trySendBlocking(
                    JGOMessageEvent(
                        data,
                        event,
                        messageEvent.lastEventId
                    )
                )
            }

            // Errors are only logged here, and the flow stays open.
            override fun onError(t: Throwable) {
                logger.w(LOG_TAG, t) { "Error" }
            }
        }

        val logAdapter = object : Logger {

            override fun debug(format: String, param: Any?) {
                logger.d(LOG_TAG) {
                    // Every {} becomes the one parameter and null becomes empty, so "got {}" with
                    // 5 gives "got 5".
                    format.replace("{}", param?.toString() ?: "")
                }
            }

            override fun error(message: String) {
                logger.e(LOG_TAG) { message }
            }

            override fun info(message: String) {
                logger.i(LOG_TAG) { message }
            }

            override fun debug(format: String, param1: Any?, param2: Any?) {
                logger.d(LOG_TAG) {
                    format
                        .replaceFirst("{}", param1?.toString() ?: "")
                        .replaceFirst("{}", param2?.toString() ?: "")
                }
            }

            override fun warn(message: String) {
                logger.w(LOG_TAG) { message }
            }
        }

        es = EventSource.Builder(handler, url.toHttpUrl()).apply {
            val builder = Headers.Builder()
            headers.forEach {
                builder.add(it.key, it.value)
            }
            this.headers(builder.build())
            connectionErrorHandler(EventSourceErrorHandler(this@JGOOkHttpEventSourceFactory))
            this.logger(logAdapter)
        }.build().apply {
            start()
        }

        return@BlockingCallbackFlow {
            logger.v(LOG_TAG) { "Flow closed, shutting down" }
            es.close()
        }
    }

    companion object {
        private const val LOG_TAG = "JGOEventSource"
    }
}
