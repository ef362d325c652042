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
import content.RequestContent
import coroutines.toChannel
import extensions.charsetOrNull
import extensions.contentTypeOf
import extensions.headersMap
import extensions.readText
import io.ktor.client.statement.f_2
import io.ktor.http.a_2
import io.ktor.http.c0_2
import io.ktor.http.k_2
import io.ktor.http.q_2
import kotlinx.coroutines.flow.b_2
import kotlinx.coroutines.flow.h_2

internal class JGOAppInspector(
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

    private val state = h_2.a(null)

    class NetworkRequest(
        url: c0_2,
        method: q_2,
        val headers: Map<String, List<String>>,
        body: Body?,
        val responses: b_2<Response?>,
    ) {
        data class Response(
            val status: Int,
            val headers: Map<String, List<String>>,
            val requestTime: Timestamp,
            val responseTime: Timestamp,
            val body: Body?,
        )

        data class Body(
            val contentType: a_2?,
            val text: String,
        )

        companion object {

            private val textContentTypes = setOf(
                a_2.a_3.d,
                a_2.e_2.a,
                a_2.a_3.c,
                a_2.a_3.a,
            )

            /**
             * Snapshots an outgoing call. Only RequestContent.Bytes content yields a body; any
             * other content kind is recorded with a null body.
             */
            suspend fun from(call: io.ktor.client.request.a_2): NetworkRequest {
                val url = call.a.b()
                val method = call.b
                val headers = k_2(call.c.b).headersMap
                val content = call.d
                val body = if (content is RequestContent.Bytes) {
                    makeBody(content.bytes(), content.contentType())
                } else null
                // The response holder starts at null for each new request.
                return NetworkRequest(
                    url = url,
                    method = method,
                    headers = headers,
                    body = body,
                    responses = h_2.a(null),
                )
            }

            /**
             * Snapshots a received response, keeping both the request and response timestamps so
             * elapsed time can be read from the pair.
             */
            suspend fun from(response: io.ktor.client.statement.c_2): Response {
                val status = response.f().a
                val headers = response.a().headersMap
                val requestTime = Timestamp(response.d().j)
                val responseTime = Timestamp(response.e().j)
                val body = makeBody(
                    body = f_2.a(response),
                    contentType = contentTypeOf(response),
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
             * in textContentTypes, so only those types are decoded into strings.
             */
            suspend fun makeBody(
                body: ByteArray?,
                contentType: a_2?,
            ): Body? {
                if (body == null) return null
                if (contentType == null) return null
                val baseType = contentType.d()
                // Only bodies of a known text content type are captured
                if (textContentTypes.none { baseType.b(it) }) return null
                val input = body.toChannel()
                val packet = input.e(Long.MAX_VALUE)
                // The charset named by the content type is used; with none declared, the bytes are
                // read as UTF-8.
                return Body(
                    contentType = contentType,
                    text = packet.readText(contentType.charsetOrNull() ?: Charsets.UTF_8),
                )
            }
        }
    }
}
