/*
 * Turns Ktor HTTP traffic into snapshots for an app inspector. NetworkRequest.from copies a
 * request builder's URL, method, headers and, for byte-array content, its body. The response
 * overload copies status, headers, timings and body into a Response. Both overloads pass bodies
 * through makeBody, which keeps a body only when it has a text-like content type and decodes it
 * into a string.
 */
package com.calreren.sdk.inspector

import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.box.SceneGlobals
import com.calreren.sdk.infra.BoxRuntime
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.JGOSceneRoot
import com.calreren.sdk.monitor.JGOVariableMonitor
import com.calreren.sdk.network.JGOHttp
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.ui.JGOTray
import com.calreren.sdk.util.Timestamp
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteReadChannel
import io.ktor.http.charset as charsetOrNull
import io.ktor.http.contentType
import io.ktor.util.StringValues
import io.ktor.utils.io.core.readText
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import kotlinx.coroutines.flow.MutableStateFlow

class JGOAppInspector(
    manager: JGOPropertyManager,
    root: JGOSceneRoot,
    globals: SceneGlobals,
    sceneStack: BoxRuntime,
    tray: JGOTray,
    monitor: JGOVariableMonitor,
    repository: JGOVariableRepository,
    logger: JGOLogger,
    http: JGOHttp,
) {
    companion object

    private val state = MutableStateFlow(null)

    /**
     * Each request gets its own responses flow, which starts at null; a Response built by the
     * response overload of from can be set on it.
     */
    class NetworkRequest(
        val url: Url,
        val method: HttpMethod,
        val headers: Map<String, List<String>>,
        val body: Body?,
        val responses: MutableStateFlow<Response?>,
    ) {
        // Request and response times are wrapped from the timestamp fields of the Ktor response.
        data class Response(
            val status: Int,
            val headers: Map<String, List<String>>,
            val requestTime: Timestamp,
            val responseTime: Timestamp,
            val body: Body?,
        )

        // The content type is stored with its parameters, such as charset, while text holds the
        // already decoded body.
        data class Body(
            val contentType: ContentType?,
            val text: String,
        )

        companion object {

            /**
             * These are matched as patterns, so Text.Any accepts every text subtype, such as
             * text/html or text/plain.
             */
            private val textContentTypes = setOf(
                ContentType.Application.FormUrlEncoded,
                ContentType.Text.Any,
                ContentType.Application.Xml,
                ContentType.Application.Json,
            )

            /**
             * Only ByteArrayContent bodies are captured. Any other outgoing content kind gives a
             * null body and is never read here.
             */
            suspend fun from(call: HttpRequestBuilder): NetworkRequest {
                val url = call.url.build()
                val method = call.method
                val headers = call.headers.build().headersMap
                val content = call.body
                val body = if (content is OutgoingContent.ByteArrayContent) {
                    makeBody(content.bytes(), content.contentType)
                } else null
                return NetworkRequest(
                    url = url,
                    method = method,
                    headers = headers,
                    body = body,
                    responses = MutableStateFlow(null),
                )
            }

            /**
             * readBytes reads the whole response body into memory before it is checked and
             * decoded.
             */
            suspend fun from(response: HttpResponse): Response {
                val status = response.status.value
                val headers = response.headers.headersMap
                val requestTime = Timestamp(response.requestTime.timestamp)
                val responseTime = Timestamp(response.responseTime.timestamp)
                val body = makeBody(
                    body = response.readBytes(),
                    contentType = response.contentType(),
                )
                return Response(
                    status = status,
                    headers = headers,
                    requestTime = requestTime,
                    responseTime = responseTime,
                    body = body,
                )
            }

            /**
             * Returns null when the bytes or the content type are missing, or when the type is not
             * text-like. For example, image/png gives null.
             */
            suspend fun makeBody(
                body: ByteArray?,
                contentType: ContentType?,
            ): Body? {
                if (body == null) return null
                if (contentType == null) return null
                // Parameters are stripped before matching, so "application/json; charset=UTF-16"
                // matches Json. The charset parameter is still read from the full type when
                // decoding, falling back to UTF-8.
                val baseType = contentType.withoutParameters()
                // Only bodies of a known text content type are captured
                if (textContentTypes.none { baseType.match(it) }) return null
                val input = body.toChannel()
                // Long.MAX_VALUE as the limit makes this read every remaining byte of the channel.
                val packet = input.readRemaining(Long.MAX_VALUE)
                return Body(
                    contentType = contentType,
                    text = packet.readText(contentType.charsetOrNull() ?: Charsets.UTF_8),
                )
            }
        }
    }
}

/** Header names with all their values. */
private val StringValues.headersMap: Map<String, List<String>>
    get() = entries().associate { it.key to it.value }

/**
 * Wraps the array in a channel so that makeBody can decode it with readRemaining and readText.
 */
private fun ByteArray.toChannel(): ByteReadChannel = ByteReadChannel(this)
