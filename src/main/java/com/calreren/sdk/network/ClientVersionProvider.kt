/*
 * Builds a client version string from the platform fields of JGONetworkHeaders, reading them again
 * on each call, shaped as userAgent (version) osVersion/locale/appVersion.
 */
package com.calreren.sdk.network

internal class ClientVersionProvider(
    private val networkHeaders: JGONetworkHeaders
) : () -> String {
    override fun invoke(): String =
        networkHeaders.platform.userAgent + " " +
                "(${networkHeaders.platform.getVersion()}) " +
                networkHeaders.platform.osVersion + "/" +
                networkHeaders.platform.locale + "/" +
                networkHeaders.platform.appVersion
}
