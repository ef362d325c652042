package com.calreren.sdk.network

import io.ktor.client.plugins.HttpTimeout

internal object JGOHttpClientTimeoutInstaller : (HttpTimeout.HttpTimeoutCapabilityConfiguration) -> Unit {
    override fun invoke(config: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        // no request or socket timeout by default, only connecting is limited
        // any other timeouts we want should be explicitly implemented by the caller
        val maxTimeout = Long.MAX_VALUE
        config.requestTimeoutMillis = maxTimeout
        // This is the only real bound: a connection that is never accepted fails after 30 seconds.
        config.connectTimeoutMillis = 30_000
        config.socketTimeoutMillis = maxTimeout
    }
}
