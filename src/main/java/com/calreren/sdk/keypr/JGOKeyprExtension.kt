/*
 * Routes Keypr actions to a Keypr SDK that a subclass supplies. getAction builds the action class
 * for each of the five Keypr action types and passes it this extension. Each action then calls
 * back into the operations here, which take the raw value out of the ReservationId and forward it
 * to the sdk.
 */
package com.calreren.sdk.keypr

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType as ActionType
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData

abstract class JGOKeyprExtension : ActionProvider {
    companion object;

    /**
     * The Keypr SDK the operations below call; the Android extension supplies it.
     */
    protected abstract val sdk: KeyprMobileSdkWithCoroutines

    suspend fun emailFolio(reservation: ReservationId, email: String) {
        sdk.emailFolio(reservation.value, email)
    }

    suspend fun initKey(reservation: ReservationId) {
        sdk.initKey(reservation.value)
    }

    suspend fun unlock(reservation: ReservationId) {
        sdk.unlock(reservation.value)
    }

    /**
     * checkIn does not suspend, unlike emailFolio, initKey and unlock. The same holds for
     * checkOut.
     */
    fun checkIn(reservation: ReservationId) {
        sdk.checkIn(reservation.value)
    }

    fun checkOut(reservation: ReservationId) {
        sdk.checkOut(reservation.value)
    }

    fun accountEmail(): String {
        return sdk.accountEmail()
    }

    /**
     * This returns null, so the provider offers no share action.
     */
    override val shareAction: (suspend (shareData: ShareData) -> Unit)? get() {
        return null
    }

    /**
     * Any action type other than the five Keypr types gives null.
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
