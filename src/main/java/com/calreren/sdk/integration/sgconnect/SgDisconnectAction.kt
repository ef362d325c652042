/*
 * Implements SG_DISCONNECT by asking the extension to stop its device scan, with no permission or
 * Bluetooth checks and no use of the context.
 */
package com.calreren.sdk.integration.sgconnect

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionContext

internal class SgDisconnectAction(
    private val extension: JGOSGConnectExtension,
) : Action {
    override suspend fun execute(context: ActionContext) {
        with(extension) {
            stopDeviceScanService()
        }
    }

    override fun toString(): String = "SG_DISCONNECT"
}
