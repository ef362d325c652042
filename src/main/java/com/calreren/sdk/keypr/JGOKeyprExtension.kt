package com.calreren.sdk.keypr

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType as ActionType
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

/**
 * Supplies the Keypr actions; every action it builds calls back into this same instance.
 */
abstract class JGOKeyprExtension : ActionProvider {
    companion object;

    suspend fun emailFolio(reservation: ReservationId, email: String) {
        TODO()
    }

    suspend fun initKey(reservation: ReservationId) {
        TODO()
    }

    suspend fun unlock(reservation: ReservationId) {
        TODO()
    }

    fun checkIn(reservation: ReservationId) {
        TODO()
    }

    fun checkOut(reservation: ReservationId) {
        TODO()
    }

    fun accountEmail(): String {
        TODO()
    }

    /**
     * This provider has no share handler.
     */
    override val shareAction: (suspend (shareData: ShareData) -> Unit)? get() {
        return null
    }

    /**
     * Maps the five Keypr action types to their actions, each built with these params; any other
     * type gives null.
     */
    override fun getAction(params: ActionParams): Action? {
        return when (params.actionType) {
            ActionType.KEYPR_INIT_KEY -> JGOADKeyprInitKey(params, this)
            ActionType.KEYPR_UNLOCK -> JGOADKeyprUnlock(params, this)
            ActionType.KEYPR_CHECKIN -> JGOADKeyprCheckIn(params, this)
            ActionType.KEYPR_CHECKOUT -> JGOADKeyprCheckOut(params, this)
            ActionType.KEYPR_EMAIL_FOLIO -> JGOADKeyprEmailFolio(params, this)
            else -> null
        }
    }
}
