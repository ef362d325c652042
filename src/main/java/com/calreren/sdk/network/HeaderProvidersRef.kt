package com.calreren.sdk.network

import com.calreren.sdk.infra.DeviceInfoProvider2

internal class HeaderProvidersRef(
    private val receiver: DeviceInfoProvider2
) : () -> Map<String, String> {
    /**
     * Reads extras again on every call instead of keeping one map.
     */
    override fun invoke(): Map<String, String> =
        receiver.extras
}
