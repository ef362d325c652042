/*
 * Connects to a GT device. The action first awaits the Bluetooth permission, then awaits Bluetooth
 * being enabled, and only then passes the first action attribute to the extension's connect. If
 * either step fails, the action logs it at info level and ends.
 */
package com.calreren.gtconnect

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.infra.JGOAppPermission
import com.calreren.sdk.actiondata.asString

class JGOADGTConnect(
    private val parameters: ActionParams,
    private val gtca: JGOGTConnectExtension,
) : Action {
    override suspend fun execute(context: SdkContext) {
        val result = context.appPermissions.awaitPermissionRequest(JGOAppPermission.BLUETOOTH)
        if (!result.includesForegroundAccess) {
            context.logger.info(TAG, null) { "Bluetooth permission denied" }
            return
        }
        if (!context.systemSettings.awaitBluetoothEnabled()) {
            context.logger.info(TAG, null) { "Bluetooth is disabled" }
            return
        }

        // A missing or non-string attribute becomes an empty string, so connect always receives a
        // non-null value.
        val uuid = parameters.resolveAttribute(0).asString().orEmpty()
        gtca.connect(uuid)
    }

    override fun toString(): String = "GT_CONNECT"

    private companion object { const val TAG = "JGOGTConnect" }
}
