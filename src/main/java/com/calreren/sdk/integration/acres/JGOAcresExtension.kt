/*
 * Turns action parameters into runnable actions for the card-in, connect and disconnect types, and
 * returns null for any other type. Card-in first checks its two attributes. On bad input it logs
 * and ends the action early, and only when both checks pass does it call the shared connect
 * helper. Connect and disconnect pass this extension instance to private companion helpers.
 */
package com.calreren.sdk.integration.acres

import com.calreren.sdk.actiondata.asInt
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.actiondata.JGOActionType.*
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

abstract class JGOAcresExtension: ActionProvider {

    interface CardResult

    companion object {
        private suspend fun connect(
            ext: JGOAcresExtension,
            getCardFn: () -> CardResult
        ) {
        }
        private suspend fun disconnect(ext: JGOAcresExtension) {TODO()}
    }

    override fun getAction(params: ActionParams): Action? {
        val baseType = params.actionType
        return when (baseType) {
            ACRES_CARD_IN -> JGOAction {
                val cardId =
                    (params.resolveAttribute(0)).asString()?.takeIf { it.isNotBlank() } ?: run {
                        logger.log("JGOAcres", null) { "Card ID is required" }
                        return@JGOAction
                    }
                // Only 1 or 2 pass: for example, 2 gives TWO, while 3 is logged and ends the
                // action.
                val track = when (params.resolveAttribute(1).asInt()) {
                    1 -> JGOAcresCardTrack.ONE
                    2 -> JGOAcresCardTrack.TWO
                    else -> {
                        logger.log("JGOAcres", null) { "Card Track must be 1 or 2" }
                        return@JGOAction
                    }
                }

                connect(this@JGOAcresExtension) {
                    TODO()
                }
            }
            ACRES_CONNECT -> JGOAction {
                connect(this@JGOAcresExtension) {
                    TODO()
                }
            }
            ACRES_DISCONNECT -> JGOAction {
                disconnect(this@JGOAcresExtension)
            }
            else -> null
        }
    }

    override val shareAction: (suspend (data: ShareData) -> Unit)? = null
}
