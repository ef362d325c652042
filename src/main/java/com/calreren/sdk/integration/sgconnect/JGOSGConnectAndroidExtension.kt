package com.calreren.sdk.integration.sgconnect

import com.calreren.stubs.sgconnect.SGConnectService

/**
 * The SG Connect extension the extension loader finds by name: SG_CONNECT and SG_DISCONNECT
 * backed by the SG Connect device service.
 */
class JGOSGConnectAndroidExtension : JGOSGConnectExtension() {
    override val service = SGConnectService()
}
