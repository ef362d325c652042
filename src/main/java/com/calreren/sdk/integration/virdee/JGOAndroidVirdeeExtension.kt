/*
 * Adapts the Virdee extension's hooks to one Virdee SDK object. The missing-argument and
 * not-initialized hooks log, and the second also reports an error. Reservation lookups go through
 * the SDK, and the launch and refresh calls pass only reservation ids on. Only loading a
 * reservation catches an SDK exception.
 */
package com.calreren.sdk.integration.virdee

import androidx.annotation.Keep
import com.calreren.sdk.infra.JGOAndroidExtensionContext as AndroidExtensionContext
import com.calreren.sdk.report.JGOReportEventType
import com.virdee.sdk.Virdee
import com.virdee.sdk.VirdeeException

/**
 * Joins the Virdee actions to the Virdee SDK.
 */
@Keep
class JGOAndroidVirdeeExtension(
    private val context: AndroidExtensionContext
) : JGOVirdeeExtension() {
    private val virdee = Virdee()
    /**
     * A getter, so the logger is read from the context on each use rather than stored.
     */
    private val logger get() = context.base.logger

    override fun onMissingArgument() {
        logger.error(TAG, null) { "Missing argument" }
    }

    /**
     * The result of initialize is returned as it is.
     */
    override suspend fun ensureInitialized(): Boolean = virdee.initialize()

    /**
     * Logs, then reports under the generic ERROR event type rather than a Virdee-specific one.
     */
    override fun onNotInitialized() {
        logger.error(TAG, null) { "Virdee SDK not initialized" }
        context.base.report.reportError(JGOReportEventType.ERROR, "Virdee SDK not initialized")
    }

    override suspend fun findReservation(confirmationNumber: String, lastName: String) =
        virdee.findReservation(confirmationNumber, lastName)

    /**
     * Wraps the SDK's result in a VirdeeReservation. A VirdeeException is logged with its cause,
     * reported with its message and turned into null. Any other exception passes through.
     */
    override suspend fun loadReservation(reservationId: String): VirdeeReservation? =
        try {
            VirdeeReservation(virdee.getReservation(reservationId))
        } catch (e: VirdeeException) {
            logger.error(TAG, e) { "Couldn't load reservation $reservationId" }
            context.base.report.reportError(JGOReportEventType.ERROR, e.message)
            null
        }

    override suspend fun launchUserInformation(reservation: VirdeeReservation) =
        virdee.launchUserInformation(reservation.reservationId)

    /**
     * Each launch sends the SDK only the reservation's id.
     */
    override suspend fun launchCheckIn(reservation: VirdeeReservation) = virdee.launchCheckIn(reservation.reservationId)
    override suspend fun launchCheckOut(reservation: VirdeeReservation) = virdee.launchCheckOut(reservation.reservationId)
    override suspend fun launchKey(reservation: VirdeeReservation) = virdee.launchKey(reservation.reservationId)
    override suspend fun launchFolio(reservation: VirdeeReservation) = virdee.launchFolio(reservation.reservationId)
    override suspend fun refreshReservation(reservationId: String) = virdee.refreshReservation(reservationId)
    override suspend fun refreshReservations() = virdee.refreshReservations()

    companion object {
        private const val TAG = "JGOVirdee"
    }
}
