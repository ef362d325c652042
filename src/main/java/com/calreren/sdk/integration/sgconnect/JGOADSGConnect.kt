/*
 * Implements the SG_CONNECT action: it resolves a card number, confirms that Bluetooth permission
 * is granted and that Bluetooth is switched on, then hands the card number to the extension to
 * start the session. Each failed check logs a message and returns without starting anything.
 */
package com.calreren.sdk.integration.sgconnect

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionContext
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.infra.JGOAppPermission
import com.calreren.sdk.actiondata.asString

internal class JGOADSGConnect(
    private val params: ActionParams,
    private val extension: JGOSGConnectExtension,
) : Action {
    private companion object {
        const val CARD_ID_VARIABLE = "cardid"
    }

    override suspend fun execute(context: ActionContext) {
        // The first action attribute is used if it is non-blank; otherwise the "cardid" variable
        // is used, so an attribute of " " falls through to the variable, and a missing or blank
        // variable leaves the result null.
        val cardNumber: String? = params.resolveAttribute(0).asString()
            ?.takeIf { it.isNotBlank() }
            ?: context.variableRepository.getValue(CARD_ID_VARIABLE)?.toString()?.takeIf { it.isNotBlank() }

        if (cardNumber == null) {
            context.logger.warn("JGOADSGConnect", null) { "Card number is required to connect" }
            return
        }

        val btPermission = context.appPermissions.awaitPermissionRequest(JGOAppPermission.BLUETOOTH)
        if (!btPermission.includesForegroundAccess) {
            context.logger.info("JGOADSGConnect", null) { "Bluetooth permission denied" }
            return
        }

        if (!context.systemSettings.awaitBluetoothEnabled()) {
            context.logger.info("JGOADSGConnect", null) { "Bluetooth is disabled" }
            return
        }

        with(extension) {
            startSDKService(cardNumber)
        }
    }

    override fun toString(): String = "SG_CONNECT"
}
