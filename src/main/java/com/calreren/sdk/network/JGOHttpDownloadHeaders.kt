/*
 * Supplies the download headers: none when caching is allowed, otherwise Cache-Control: no-store
 * so the response is not stored.
 */
package com.calreren.sdk.network

internal class JGOHttpDownloadHeaders(
    private val shouldCache: Boolean,

    ) : () -> Map<String, String> {
    override fun invoke(): Map<String, String> {
        return if (shouldCache) {
            mapOf()
        } else {
            mapOf("Cache-Control" to "no-store")
        }
    }
}
