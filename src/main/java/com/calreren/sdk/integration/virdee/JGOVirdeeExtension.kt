/*
 * Turns Virdee action requests into actions that check their inputs, make sure the integration is
 * ready, and then hand off to abstract hooks that a subclass implements. getAction chooses a
 * branch by action type. Each branch reads its arguments by position and stops at the first
 * missing one, calling onMissingArgument. It then calls ensureInitialized and, if that returns
 * false, calls onNotInitialized. Find and refresh actions pass their strings straight to their
 * hooks, while launch actions first resolve a VirdeeReservation through loadReservation and end
 * with no callback when that returns null.
 */
package com.calreren.sdk.integration.virdee

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.actiondata.JGOActionType as ActionType
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.ui.ShareData
import com.calreren.sdk.actiondata.asString

/**
 * getAction and shareAction are final, so subclasses supply only the hooks and cannot change the
 * order in which validation and dispatch happen.
 */
abstract class JGOVirdeeExtension : ActionProvider {

    /**
     * Declared with no body, so it serves only as a receiver that extension members declared
     * elsewhere can attach to.
     */
    companion object

    // Action arguments are the action's attributes, counted from 0.
    private fun ActionParams.argument(index: Int): ActionParams.ValueResolver = resolveAttribute(index)

    /**
     * Only the eight Virdee types listed here get an action, and any other type yields null.
     */
    final override fun getAction(params: ActionParams): Action? = when (params.actionType) {
        ActionType.VIRDEE_FIND_RESERVATION -> JGOAction {
            // Both arguments are required. A null from asString counts as missing, and the
            // first missing one stops the action.
            val confirmationNumber = params.argument(0).asString()
            if (confirmationNumber == null) {
                onMissingArgument()
                return@JGOAction
            }
            val lastName = params.argument(1).asString()
            if (lastName == null) {
                onMissingArgument()
                return@JGOAction
            }
            // Initialization is attempted only after every argument is present, so incomplete
            // input never triggers setup.
            if (!ensureInitialized()) {
                onNotInitialized()
                return@JGOAction
            }
            // For example, the arguments "ABC123" and "Smith" reach findReservation unchanged, and
            // no loadReservation lookup happens on this path.
            findReservation(confirmationNumber, lastName)
        }
        ActionType.VIRDEE_LAUNCH_USER_INFORMATION -> JGOAction {
            val reservationId = params.argument(0).asString()
            if (reservationId == null) {
                onMissingArgument()
                return@JGOAction
            }
            if (!ensureInitialized()) {
                onNotInitialized()
                return@JGOAction
            }
            // A null result ends the action without calling onMissingArgument or onNotInitialized,
            // so nothing in this class reports the failed lookup.
            val reservation = loadReservation(reservationId) ?: return@JGOAction
            launchUserInformation(reservation)
        }
        // Follows the same sequence as the user-information branch: read the id, initialize, look
        // up the reservation, then call the launch hook.
        ActionType.VIRDEE_LAUNCH_CHECKIN -> JGOAction {
            val reservationId = params.argument(0).asString()
            if (reservationId == null) {
                onMissingArgument()
                return@JGOAction
            }
            if (!ensureInitialized()) {
                onNotInitialized()
                return@JGOAction
            }
            val reservation = loadReservation(reservationId) ?: return@JGOAction
            launchCheckIn(reservation)
        }
        ActionType.VIRDEE_LAUNCH_CHECKOUT -> JGOAction {
            val reservationId = params.argument(0).asString()
            if (reservationId == null) {
                onMissingArgument()
                return@JGOAction
            }
            if (!ensureInitialized()) {
                onNotInitialized()
                return@JGOAction
            }
            val reservation = loadReservation(reservationId) ?: return@JGOAction
            launchCheckOut(reservation)
        }
        ActionType.VIRDEE_LAUNCH_KEY -> JGOAction {
            val reservationId = params.argument(0).asString()
            if (reservationId == null) {
                onMissingArgument()
                return@JGOAction
            }
            if (!ensureInitialized()) {
                onNotInitialized()
                return@JGOAction
            }
            val reservation = loadReservation(reservationId) ?: return@JGOAction
            launchKey(reservation)
        }
        ActionType.VIRDEE_LAUNCH_FOLIO -> JGOAction {
            val reservationId = params.argument(0).asString()
            if (reservationId == null) {
                onMissingArgument()
                return@JGOAction
            }
            if (!ensureInitialized()) {
                onNotInitialized()
                return@JGOAction
            }
            val reservation = loadReservation(reservationId) ?: return@JGOAction
            launchFolio(reservation)
        }
        // Passes the raw id without calling loadReservation, so this path runs even when no
        // reservation could be resolved here.
        ActionType.VIRDEE_REFRESH_RESERVATION -> JGOAction {
            val reservationId = params.argument(0).asString()
            if (reservationId == null) {
                onMissingArgument()
                return@JGOAction
            }
            if (!ensureInitialized()) {
                onNotInitialized()
                return@JGOAction
            }
            refreshReservation(reservationId)
        }
        // Takes no arguments, so the initialization check is the only thing that can stop it.
        ActionType.VIRDEE_REFRESH_RESERVATIONS -> JGOAction {
            if (!ensureInitialized()) {
                onNotInitialized()
                return@JGOAction
            }
            refreshReservations()
        }
        else -> null
    }

    /**
     * Null means this provider offers no share handler, and final keeps subclasses from adding
     * one.
     */
    final override val shareAction: (suspend (ShareData) -> Unit)? = null

    // Called when a required action argument is absent.
    protected abstract fun onMissingArgument()

    // Returns false when the integration could not be prepared for use.
    protected abstract suspend fun ensureInitialized(): Boolean

    /**
     * Called only after ensureInitialized has returned false, and the action stops immediately
     * afterward.
     */
    protected abstract fun onNotInitialized()

    protected abstract suspend fun findReservation(confirmationNumber: String, lastName: String)

    /**
     * Returning null makes each launch action end quietly before its launch hook is called.
     */
    protected abstract suspend fun loadReservation(reservationId: String): VirdeeReservation?

    protected abstract suspend fun launchUserInformation(reservation: VirdeeReservation)

    protected abstract suspend fun launchCheckIn(reservation: VirdeeReservation)

    protected abstract suspend fun launchCheckOut(reservation: VirdeeReservation)

    protected abstract suspend fun launchKey(reservation: VirdeeReservation)

    protected abstract suspend fun launchFolio(reservation: VirdeeReservation)

    protected abstract suspend fun refreshReservation(reservationId: String)

    protected abstract suspend fun refreshReservations()
}
