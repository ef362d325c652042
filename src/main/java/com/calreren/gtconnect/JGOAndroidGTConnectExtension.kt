package com.calreren.gtconnect

import com.calreren.stubs.gtconnect.GTConnectAdapter

/**
 * The GT Connect extension the extension loader finds by name: GT_CONNECT and GT_DISCONNECT
 * backed by the GT Connect device adapter.
 */
class JGOAndroidGTConnectExtension : JGOGTConnectExtension() {
    override val adapter = GTConnectAdapter()
}
