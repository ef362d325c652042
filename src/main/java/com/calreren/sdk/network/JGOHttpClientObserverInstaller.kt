/*
 * Registers a response observer bound to the given JGOHttp, so that received responses are passed
 * to JGOHttpClientResponseObserver.
 */
package com.calreren.sdk.network

import io.ktor.client.plugins.observer.ResponseObserver

internal class JGOHttpClientObserverInstaller(
    private val http: JGOHttp,
) : (ResponseObserver.Config) -> Unit {
    override fun invoke(config: ResponseObserver.Config) {
        config.onResponse(JGOHttpClientResponseObserver(http))
    }
}
