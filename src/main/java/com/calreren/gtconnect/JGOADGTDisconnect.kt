/*
 * An action that stops the GT adapter's scanning through the extension's disconnect, without any
 * permission or Bluetooth checks.
 */
package com.calreren.gtconnect

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.SdkContext

class JGOADGTDisconnect(
    private val gtca: JGOGTConnectExtension,
) : Action {
    override suspend fun execute(context: SdkContext) {
        gtca.disconnect()
    }

    override fun toString(): String = "GT_DISCONNECT"
}
