package common

import com.calreren.sdk.network.HttpClientProvider

/** Wraps the HTTP client provider it was built with. */
class HttpClientProviderHolder(val provider: HttpClientProvider)
