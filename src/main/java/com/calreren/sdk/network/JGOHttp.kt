/*
 * Sends the SDK's HTTP requests through one shared Ktor client and turns their failures into
 * JGONetworkError. Each public call hands request() its headers, body and a function that reads
 * the response; request() counts the call as in flight, retries as its policy says, maps
 * exceptions, and runs singleAttempt() once per attempt. The client treats any non-success status
 * as a ResponseException, and that is the only exception that gets retried. A send interceptor
 * also publishes each outgoing request to requestFlow, but only while something is subscribed to
 * it.
 */
package com.calreren.sdk.network

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.inspector.JGOAppInspector.NetworkRequest
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.util.ObservableSubject
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.observer.ResponseObserver
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMessage
import io.ktor.http.HttpMethod
import io.ktor.http.IllegalHeaderValueException
import io.ktor.http.Parameters
import io.ktor.http.content.OutgoingContent
import io.ktor.serialization.kotlinx.KotlinxSerializationConverter
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.AttributeKey
import io.ktor.util.reflect.typeInfo
import io.ktor.util.toMap
import io.ktor.utils.io.ByteReadChannel
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject

public class JGOHttp(
    logger: JGOLogger,
    private val clientProvider: HttpClientProvider,
    val eventSourceFactory: JGOHttpRequester,
) {
    /**
     * retryDelay is the wait after the first failed attempt, and it doubles after each later one.
     * With maxRetries 0 there is a single attempt and the delay is never used.
     */
    public open class RequestPolicy(val maxRetries: Int, val retryDelay: Duration) {
        public object DefaultPolicy : RequestPolicy(0, defaultTimeout)
        public object ShortPolicy : RequestPolicy(0, 20.toDuration(DurationUnit.SECONDS))
        public object LongPolicy : RequestPolicy(0, 60.toDuration(DurationUnit.SECONDS))
        /**
         * Makes up to 16 attempts: 15 in the retry loop and one final one. The waits between them
         * are 30 s, 60 s, 120 s and so on, up to 30 s × 2^14 before the last attempt.
         */
        public object RetryPolicy : RequestPolicy(15, 30.toDuration(DurationUnit.SECONDS))
    }

    public enum class Method {
        GET,
        POST,
        PUT
    }

    /**
     * Replays the last 10 requests to new subscribers and buffers 100 more, so emit only suspends
     * once both are full.
     */
    private val requestFlow = MutableSharedFlow<NetworkRequest>(replay = 10, extraBufferCapacity = 100)

    /**
     * Set on a request's attributes only when that request was published to requestFlow, so
     * requests sent with no subscriber carry no entry under this key.
     */
    public val attributeKey: AttributeKey<NetworkRequest> = AttributeKey<NetworkRequest>(
        "RequestResponseLogEntry"
    )

    init {
        requestFlow.asSharedFlow()
    }

    /**
     * Number of requests currently inside request(); its value is pushed to concurrencyCount on
     * every change.
     */
    private val connectionCounter = atomic(0)
    /** The shared client, for callers that build their own request (the web view's intercepts). */
    val httpClient: HttpClient get() = client
    private val client: HttpClient = clientProvider.provideClient(fun HttpClientConfig<*>.() {
        // Makes Ktor throw ResponseException for non-2xx statuses, which request() uses for both
        // retrying and status mapping.
        expectSuccess = true
        install(ContentNegotiation) {
            json(JGOJsonSerialization.json)
        }
        install(HttpTimeout) {
            JGOHttpClientTimeoutInstaller(this)
        }
        install(ResponseObserver) {
            JGOHttpClientObserverInstaller(this@JGOHttp)(this)
        }
    })

    /**
     * Must come after the client property, because properties and init blocks run in declaration
     * order and client would otherwise still be null here.
     */
    init {
        // Publishes outgoing requests to the inspector while it has subscribers
        client.plugin(HttpSend).intercept { request ->
            if (requestFlow.subscriptionCount.value <= 0) {
                return@intercept execute(request)
            }
            val networkRequest = NetworkRequest.from(request)
            requestFlow.emit(networkRequest)
            request.attributes.put(attributeKey, networkRequest)
            execute(request)
        }
    }
    private val serializationConverter = KotlinxSerializationConverter(JGOJsonSerialization.json)
    private val concurrencyCount = ObservableSubject<Int>()
    private val requestMutex = Mutex()

    /**
     * Generic method to make an API request. Failures are reported as [JGONetworkError] and the response payload is
     * returned decoded.
     */
    @Suppress("LongParameterList")
    public suspend fun <T> makeCalrerenRequest(
        method: Method,
        url: String,
        headers: () -> Map<String, String>,
        body: () -> Map<String, String>,
        policy: RequestPolicy,
        decoder: (String) -> T,
        onFulfilled: (Map<String, String>) -> Unit,
        onResponded: () -> Unit,
        inspectJgoError: suspend (JGONetworkError) -> Unit,
    ): Response<T> {
        try {
            val httpResponse = request(
                policy = policy,
                method = method,
                url = url,
                headers = headers,
                accepts = emptyList(),
                body = {
                    FormDataContent(
                        Parameters.build {
                            // Evaluated once per call, inside request(), so every retry resends
                            // the same form content.
                            body().forEach { (key, value) -> append(key, value) }
                        }
                    )
                },
                getResponse = { response -> response },
            )
            // Flattens headers to their first value and drops names with no values. For example,
            // Set-Cookie with values a and b becomes "Set-Cookie" to "a". onFulfilled runs before
            // the body is read.
            httpResponse.headers.toMap()
                .filter { it.value.isNotEmpty() }
                .mapValues { it.value.first() }
                .also(onFulfilled)

            val responseBody = httpResponse.bodyAsText()
            // Runs after the body text is read but before decoding, so it still fires when the
            // decoder later throws.
            onResponded()
            return Response(decoder(responseBody), httpResponse.headers)
        } catch (e: JGONetworkError) {
            inspectJgoError(e)
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val error = JGONetworkError(e, false, null)
            inspectJgoError(error)
            throw error
        }
    }

    public suspend fun downloadFile(
        url: String,
        noCache: Boolean,
        accepts: List<ContentType>
    ): ByteReadChannel {
        // ShortPolicy has maxRetries 0, so a failed download is not retried.
        return request(
            policy = RequestPolicy.ShortPolicy,
            method = Method.GET,
            url = url,
            headers = { if (noCache) mapOf(HttpHeaders.CacheControl to "no-cache") else emptyMap() },
            accepts = accepts,
            getResponse = { response -> response.bodyAsChannel() },
        )
    }

    public suspend fun makeRawRequest(
        url: String,
        accepts: List<ContentType>
    ): String {
        return request(
            policy = RequestPolicy.ShortPolicy,
            method = Method.GET,
            url = url,
            headers = { mapOf(HttpHeaders.CacheControl to "no-cache") },
            accepts = accepts,
            getResponse = { response -> response.bodyAsText() },
        )
    }

    public suspend fun makeRawJsonRequest(
        method: Method,
        url: String,
        body: JsonObject,
        headers: Map<String, String>,
    ): JsonObject {
        // Serialized once up front, so retries reuse the same content; the response is decoded as
        // a JsonObject through ContentNegotiation.
        val content = serializationConverter.serializeNullable(
            ContentType.Application.Json,
            Charsets.UTF_8,
            typeInfo<JsonObject>(),
            body,
        )
        val response: JsonObject = request(
            policy = RequestPolicy.DefaultPolicy,
            method = method,
            url = url,
            headers = { headers },
            accepts = listOf(ContentType.Application.Json),
            body = { content },
            getResponse = { statement -> statement.body() },
        )
        return response
    }

    @Suppress("LongParameterList")
    private suspend fun <T> request(
        policy: RequestPolicy,
        method: Method,
        url: String,
        headers: () -> Map<String, String>,
        accepts: List<ContentType>,
        body: () -> OutgoingContent? = { null },
        getResponse: suspend (HttpResponse) -> T,
    ): T {
        // Increments and publishes under the mutex, so subscribers see counts in the order the
        // changes were made.
        requestMutex.withLock {
            concurrencyCount.publish(connectionCounter.incrementAndGet())
        }

        // Headers and body are computed once here, not per attempt.
        val requestHeaders = headers().mapValues { it.value.sanitizeHeaderValue() }
        val requestBody = body()
        try {
            var backoff: Duration = policy.retryDelay
            // Response errors are retried after a doubling delay; the final attempt reports them
            repeat(policy.maxRetries) {
                // Only ResponseException is retried; IOException and other errors skip the
                // remaining attempts and go straight to the outer catches.
                try {
                    return singleAttempt(url, method, requestHeaders, requestBody, accepts, getResponse)
                } catch (e: ResponseException) {
                }
                delay(backoff)
                backoff *= 2
            }
            return singleAttempt(url, method, requestHeaders, requestBody, accepts, getResponse)
        } catch (e: ResponseException) {
            throw JGONetworkError(e, false, e.response.status.value)
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            throw JGONetworkError(e, true, null)
        } catch (e: Throwable) {
            throw JGONetworkError(e, clientProvider.isConnectionError(e), null)
        } finally {
            // NonCancellable lets the decrement run even when the caller was cancelled, so the
            // counter cannot drift upward.
            withContext(NonCancellable) {
                requestMutex.withLock {
                    concurrencyCount.publish(connectionCounter.decrementAndGet())
                }
            }
        }
    }

    private suspend fun <T> singleAttempt(
        url: String,
        method: Method,
        headers: Map<String, String>,
        body: OutgoingContent?,
        accepts: List<ContentType>,
        getResponse: suspend (HttpResponse) -> T,
    ): T {
        // A new builder for every attempt means no request state carries over between retries.
        val builder = HttpRequestBuilder().apply {
            accepts.forEach { accept(it) }
            this.url(url)

            this.method = when (method) {
                Method.GET -> HttpMethod.Get
                Method.POST -> HttpMethod.Post
                Method.PUT -> HttpMethod.Put
            }
            headers.forEach { header(it.key, it.value) }

            body?.let { setBody(it) }
        }
        val response = HttpStatement(builder, client).execute()
        return getResponse(response)
    }

    /**
     * Pairs the decoded body with the raw response headers; as an HttpMessage it can be passed to
     * Ktor helpers that read headers.
     */
    public data class Response<T>(
        val body: T,
        override val headers: Headers,
    ) : HttpMessage

    public companion object {
        /**
         * Also serves as DefaultPolicy's retryDelay.
         */
        public val defaultTimeout: Duration = 30.toDuration(DurationUnit.SECONDS)

        // Drops characters that Ktor rejects in header values, then keeps only tabs and printable ASCII
        private fun String.sanitizeHeaderValue(): String {
            var value = this
            // Each failed check removes one character, so the loop ends after at most as many
            // passes as the string has characters.
            while (true) {
                try {
                    HttpHeaders.checkHeaderValue(value)
                } catch (e: IllegalHeaderValueException) {
                    // If the check rejects the newline in "ab\ncd" at position 2, this removes
                    // that character and leaves "abcd" for the next check.
                    value = value.removeRange(e.position, e.position + 1)
                    continue
                }
                // This final filter also drops characters the check allows, such as DEL or
                // non-ASCII letters, so "café" becomes "caf".
                return value.filter { it == '\t' || it in ' ' until '\u007f' }
            }
        }
    }
}
