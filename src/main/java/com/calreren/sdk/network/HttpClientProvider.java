package com.calreren.sdk.network;

import io.ktor.client.HttpClient;
import io.ktor.client.HttpClientConfig;

public interface HttpClientProvider {
    HttpClient createClient(s9.l_2<? super HttpClientConfig<?>, k9.o_2> configure);

    /**
     * Lets callers tell connectivity failures apart from other errors.
     */
    boolean isConnectionError(Throwable throwable);
}
