/*
 * Supplies the certificate-transparency library with a signed log list, fetched with a plain
 * OkHttp client from a fixed URL. get downloads the file on the IO dispatcher and splits it at the
 * first newline into a Base64 signature and a JSON body, returning both as a raw success for the
 * library to verify and parse. A fetch error, a null body or a missing newline each become a
 * Failure whose toString carries the reason. set keeps nothing, so caching is left to the sources
 * this one is composed with.
 */
package com.calreren.sdk.network

import android.util.Base64
import com.appmattus.certificatetransparency.datasource.DataSource
import com.appmattus.certificatetransparency.loglist.RawLogListResult
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

internal class JGOCertificateTransparency {

    internal class JGOLogListDataSource : DataSource<RawLogListResult> {

        private val httpClient = OkHttpClient()
        val coroutineContext: CoroutineContext = EmptyCoroutineContext

        override suspend fun get(): RawLogListResult {
            val request: Request = Request.Builder()
                .url("https://vendor-assets.example/static/loglist.sig-json")
                .build()

            // The blocking call runs on the IO dispatcher.
            val str: String? = try {
                // An exception from the call or from reading the body returns a Failure instead of
                // being thrown.
                withContext(Dispatchers.IO) {
                    httpClient.newCall(request).execute().body?.string()
                }
            } catch (e: Throwable) {
                return object : RawLogListResult.Failure() {
                    override fun toString() = "Error fetching loglist.sig-json: ${e.message}"
                }
            }

            if (str == null) {
                return object : RawLogListResult.Failure() {
                    override fun toString() = "loglist.sig-json response was null"
                }
            }

            val newlineIndex: Int = str.indexOf("\n")
            if (newlineIndex < 0) {
                return object : RawLogListResult.Failure() {
                    override fun toString() =
                        "loglist.sig-json is missing newline character between signature and JSON"
                }
            }
            // For example, "abc\n{...}" gives the signature "abc" and the body "{...}"; only the
            // first newline splits, so any later ones stay in the JSON.
            val sig: String = str.substring(0, newlineIndex)
            val body: String = str.substring(newlineIndex + 1)

            val result = RawLogListResult.Success(body.toByteArray(), Base64.decode(sig, Base64.DEFAULT))

            return result
        }

        override suspend fun set(value: RawLogListResult) {
            // Nothing is stored; the list is always fetched.
        }
    }

}
