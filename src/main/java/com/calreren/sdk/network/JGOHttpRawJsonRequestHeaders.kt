/*
 * Supplies a fixed header map and returns the same map instance on every call.
 */
package com.calreren.sdk.network

internal class JGOHttpRawJsonRequestHeaders(
    private val headers: Map<String, String>
) : () -> Map<String, String> {
    override fun invoke(): Map<String, String> = headers
}
