/*
 * Turns MTS connect and disconnect action types into actions that drive an MTSAdapter supplied by
 * the subclass; any other action type yields null. Connect resolves card data and a slot, requires
 * Bluetooth permission with foreground access and Bluetooth switched on, and only then hands both
 * values to the adapter. Disconnect passes an optional slot straight to the adapter.
 */
package com.calreren.sdk.integration.mts

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.actiondata.asInt
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.infra.JGOAppPermission
import com.calreren.sdk.ui.ShareData
import com.calreren.sdk.util.ValueConversions
import com.calreren.stubs.mts.MTSAdapter

abstract class JGOMTSExtension : ActionProvider {
    enum class SlotConnectionState {
        WRITING_CARD_DATA,
        CONNECTED,
        ERROR
    }

    final override fun getAction(params: ActionParams): Action? {
        return when (params.actionType) {
            JGOActionType.MTS_CONNECT -> object : Action {
                override suspend fun execute(context: SdkContext) {
                    // A non-blank attribute 0 is used as the card data; a blank or missing one
                    // falls back to the "track1" variable converted to a JSON string.
                    val trackData = params.resolveAttribute(0).asString()?.takeIf {
                        it.isNotBlank()
                    } ?: ValueConversions.toJsonString(context.variableRepository.getValue("track1"))
                    // Connect reads its slot from attribute 1, and a null from asInt becomes slot
                    // 0.
                    val slot = params.resolveAttribute(1).asInt() ?: 0
                    // This check covers the fallback too, so a missing or blank "track1" value
                    // ends the action with an error log and no scan.
                    if (trackData.isNullOrBlank()) {
                        context.logger.error("JGOMTS", null) { "JGOADMTSConnect: Missing card data parameter" }
                        return
                    }

                    val bluetoothPermission = context.appPermissions.awaitPermissionRequest(
                        JGOAppPermission.BLUETOOTH
                    )
                    // A grant that lacks foreground access counts as a denial and stops the action
                    // before Bluetooth is checked.
                    if (!bluetoothPermission.includesForegroundAccess) {
                        context.logger.warn("JGOMTS", null) { "JGOADMTSConnect: Bluetooth permission denied" }
                        return
                    }

                    // The action suspends until the Bluetooth state is known; if it is off, only a
                    // warning is logged and no connection is attempted.
                    if (context.systemSettings.awaitBluetoothEnabled()) {
                        scanAndConnect(trackData, slot)
                    } else {
                        context.logger.warn("JGOMTS", null) { "JGOADMTSConnect: Bluetooth is disabled" }
                    }
                }

                override fun toString(): String = "MTS_CONNECT"
            }
            // Disconnect gets the extension itself so it can reach the protected adapter through
            // stopScanningAndDisconnect.
            JGOActionType.MTS_DISCONNECT -> MtsDisconnectAction(params, this)
            else -> null
        }
    }

    final override val shareAction: (suspend (ShareData) -> Unit)? = null

    /**
     * The MTS device adapter; the Android extension supplies it.
     */
    protected abstract val adapter: MTSAdapter

    // Scans for the slot's MTS device and writes the card data to it.
    private fun scanAndConnect(trackData: String, slot: Int) {
        adapter.scanAndConnect(trackData, slot)
    }

    // Stops scanning and disconnects from the slot's MTS device.
    suspend fun stopScanningAndDisconnect(slot: Int?) {
        val notInitializedMessage = { "stopScanningAndDisconnect(slot=$slot): SDK not initialized" }
        adapter.stopScanningAndDisconnect(slot)
    }

    companion object

    class MtsDisconnectAction(
        private val params: ActionParams,
        private val extension: JGOMTSExtension
    ) : Action {
        override suspend fun execute(context: SdkContext) {

            // Unlike connect, disconnect reads its slot from attribute 0 and forwards a null slot
            // unchanged.
            val slot = params.resolveAttribute(0).asInt()
            extension.stopScanningAndDisconnect(slot)
        }

        override fun toString(): String = "MTS_DISCONNECT"
    }
}
