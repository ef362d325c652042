package com.calreren.sdk.keypr

import io.reactivex.Observable
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.rx2.awaitSingle

/**
 * Wrappers around the public Keypr SDK to make it more kotlin friendly.
 */
class KeyprMobileSdkWithCoroutines private constructor(
    private val sdk: com.keypr.mobilesdk.KeyprMobileSdk,
) {
    /**
     * Failures of the folio request are logged and swallowed. Errors from looking up the guest
     * email are thrown before the try and still propagate.
     */
    companion object {
        private val logger = JGOGlobalLogger("Keypr")

        fun create(sdk: com.keypr.mobilesdk.KeyprMobileSdk) = KeyprMobileSdkWithCoroutines(sdk)
    }

    suspend fun emailFolio(reservationId: String) {
        logger.info { "emailFolio($reservationId)" }
        val email = sdk.getGuestEmail(reservationId)
        try {
            sdk.getEmailFolioObservable(reservationId, email).awaitSingle()
        } catch (e: Throwable) {
            logger.warning { "emailFolio($reservationId, $email) failed" }
        }
    }

    suspend fun emailFolio(reservationId: String, email: String) =
        request("emailFolio($reservationId, $email)") { sdk.getEmailFolioObservable(reservationId, email) }

    suspend fun initKey(reservationId: String) =
        request("initKey($reservationId)") { sdk.getInitKeyObservable(reservationId) }

    suspend fun unlock(reservationId: String) =
        request("unlock($reservationId)") { sdk.getUnlockObservable(reservationId) }

    fun checkIn(reservationId: String) = subscribe("checkIn($reservationId)", sdk.getCheckInObservable(reservationId))

    fun checkOut(reservationId: String) = subscribe("checkOut($reservationId)", sdk.getCheckOutObservable(reservationId))

    /**
     * The signed-in account's email; blank when there is none.
     */
    fun accountEmail(): String = sdk.getAccountEmail().orEmpty()

    /**
     * Waits for the request; a failure is logged and thrown as a JGOKeyprError, which the folio
     * action turns into its error dialog.
     */
    private suspend fun request(call: String, observable: () -> Observable<Unit>) {
        logger.info { call }
        try {
            observable().awaitSingle()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.warning { "$call failed: $e" }
            throw JGOKeyprError(e.javaClass.simpleName, "$call failed: ${e.message}")
        }
    }

    /**
     * Sends the request without waiting for it; a failure is only logged.
     */
    private fun subscribe(call: String, observable: Observable<Unit>) {
        logger.info { call }
        observable.subscribe({}, { logger.warning { "$call failed: $it" } })
    }
}
