@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the library keeps its log-list cache and parser internal
package com.calreren.sdk.network

import android.app.Application
import com.appmattus.certificatetransparency.BasicAndroidCTLogger
import com.appmattus.certificatetransparency.certificateTransparencyInterceptor
import com.appmattus.certificatetransparency.cache.AndroidDiskCache
import com.appmattus.certificatetransparency.datasource.DataSource
import com.appmattus.certificatetransparency.internal.loglist.InMemoryCache
import com.appmattus.certificatetransparency.internal.loglist.GoogleLogListPublicKey
import com.appmattus.certificatetransparency.internal.loglist.parser.RawLogListToLogListResultTransformer
import com.appmattus.certificatetransparency.loglist.RawLogListResult
import common.HttpClientProviderHolder
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import java.io.IOException
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Builds Ktor clients on OkHttp. They share one 100 MiB disk cache and the certificate
 * transparency check for the listed host patterns.
 */
internal class JGOAndroidHttpClientProvider(appContext: Application) : HttpClientProvider {
    val cache: Cache
    val certificateTransparencyInterceptor: Interceptor

    init {
        // Removes the old Volley cache directory.
        File(appContext.filesDir.toString() + "/volley").deleteRecursively()

        cache = Cache(
            File(appContext.cacheDir.toString() + "/okhttp3"),
            100L * 1024 * 1024 /* 100 MiB */
        )

        // Certificate transparency is checked only for connections to these host patterns.
        certificateTransparencyInterceptor = certificateTransparencyInterceptor {
            +"vendor.example"
            +"*.vendor.example"
            +"*.amazonaws.com"
            logger = BasicAndroidCTLogger(false)

            // The library refuses a builder disk cache beside an own log-list source, so the disk
            // cache is composed into that source below.
            val androidCache = AndroidDiskCache(appContext.applicationContext)

            logListDataSource {
                val transformer = RawLogListToLogListResultTransformer(GoogleLogListPublicKey)
                val inMemoryCache = InMemoryCache()

                // Log list reads try the in-memory cache first, then the disk cache.
                val providers: DataSource<RawLogListResult> = inMemoryCache.compose(androidCache)

                // A cache miss falls through to downloading the signed list. Concurrent requests
                // share one in-flight fetch instead of each downloading it.
                providers.compose(JGOCertificateTransparency.JGOLogListDataSource())
                    .oneWayTransform { transformer.transform(it) }
                    .reuseInflight()
            }
        }

        // Builds an uncached client once; the result is discarded.
        createClient(null)
        HttpClientProviderHolder(this)
    }

    private fun createClient(cache: Cache?): OkHttpClient {
        return OkHttpClient.Builder().apply {
            cache(cache)

            val dispatcher = Dispatcher().apply {
                // OkHttp's default is 5 requests per host.
                maxRequestsPerHost = 12
            }
            dispatcher(dispatcher)

            followRedirects(true)
            // It is a network interceptor, so it sees the certificate chain of the real
            // connection, including each redirect hop.
            addNetworkInterceptor(certificateTransparencyInterceptor)
        }.build()
    }

    override fun isConnectionError(e: Throwable): Boolean = e is IOException

    override fun provideClient(block: HttpClientConfig<*>.() -> Unit): HttpClient {
        return HttpClient(OkHttp) {
            // Each call builds a new OkHttpClient, but all of them use the same Cache object.
            engine { this.preconfigured = createClient(cache) }
            block.invoke(this)
        }
    }
}
