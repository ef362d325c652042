/*
 * Builds Ktor HttpClient instances from a configuration block and decides whether a throwable
 * counts as a connection error.
 */
package com.calreren.sdk.network;

import io.ktor.client.HttpClient;
import io.ktor.client.HttpClientConfig;

public interface HttpClientProvider {
    HttpClient provideClient(kotlin.jvm.functions.Function1<? super HttpClientConfig<?>, kotlin.Unit> configure);

    boolean isConnectionError(Throwable throwable);
}
