package com.calreren.sdk.keypr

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
}
