/*
 * Maps Zaplox action types to `JGOAction` handlers, leaving the real work to abstract suspend
 * hooks that a subclass supplies. `getAction` switches on `params.actionType` and returns null for
 * any type not listed, so other providers can handle it. Each handler reads string attributes from
 * `params` by position. Actions that take a reservation ID share one guard: a null or blank ID
 * only logs an error. Check-in, check-out and folio work goes through `runTask`, while finding a
 * reservation reports empty results and `JGOZaploxException` failures through awaited dialogs.
 */
package com.calreren.sdk.integration.zaplox

import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.actiondata.JGOActionType.*
import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.infra.logVerbose
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.ShareData
import com.calreren.sdk.ui.tasks.JGOExecutor

public abstract class JGOZaploxExtension : ActionProvider {
    override fun getAction(params: ActionParams): Action? = when (params.actionType) {
        ZAPLOX_REFRESH_RESERVATIONS -> JGOAction {
            logger.logVerbose("JGOZaplox") { "Refreshing reservations..." }
            // Both refreshes run one after the other in a single background launch, so the action
            // returns without waiting; keys are refreshed only after `refreshReservations`
            // returns, and not at all if it throws.
            executor.launchInBackground {
                refreshReservations()
                refreshKeys()
            }
        }
        ZAPLOX_FIND_RESERVATION -> JGOAction {
            val reference = params.resolveAttribute(0).asString()
            val lastName = params.resolveAttribute(1).asString()
            // The third attribute is not read as a value; `validateCause` is run on its resolver,
            // with the executor, before the lookup starts.
            params.resolveAttribute(2).validateCause(executor)
            logger.logVerbose("JGOZaplox") {
                "Finding reservation, reference: $reference, last name: $lastName..."
            }

            try {
                val results = findReservation(reference, lastName)
                if (results.isEmpty()) {
                    // A blank field is told apart from a real miss: reference "123" with last name
                    // "" shows the fill-out prompt, while "123" with "Smith" shows the not-found
                    // text naming both.
                    val message = if (reference.isNullOrBlank() || lastName.isNullOrBlank()) {
                        "Please fill out the missing fields"
                    } else {
                        "We couldn't find reservation #$reference with last name '$lastName'"
                    }
                    // An empty result only shows a dialog; nothing is thrown, and a non-empty
                    // result needs no further step here.
                    dialogs.await(
                        JGODialog.Message(
                            message,
                            title = "No Reservation Found",
                        )
                    )
                }
            } catch (e: JGOZaploxException) {
                // The same blank check is applied to a failure, so missing input gets a fill-in
                // prompt rather than the generic error.
                if (reference.isNullOrBlank() || lastName.isNullOrBlank()) {
                    dialogs.await(
                        JGODialog.Message(
                            "Please fill in the missing fields and try again.",
                            title = "No Reservation Found",
                        )
                    )
                } else {
                    dialogs.await(
                        JGODialog.Message(
                            "An unexpected error occurred. Please try again later.",
                            title = "Error",
                        )
                    )
                }
                // The dialog is awaited before rethrowing, so the user sees it first and the
                // failure still reaches whoever runs the action; exceptions other than
                // `JGOZaploxException` pass through with no dialog.
                throw e
            }
        }
        ZAPLOX_CHECKIN -> JGOAction {
            val reservationId = params.resolveAttribute(0).asString()
            // A null or blank ID skips the whole task, so no hook is called and nothing is
            // reported.
            if (reservationId != null && reservationId.isNotBlank()) {
                logger.logVerbose("JGOZaplox") {
                    "Checking in reservation: $reservationId..."
                }
                runTask {
                    val dataSource = checkIn(reservationId)
                    // Check-in releases the result of `answer()`, whereas check-out releases
                    // `fallback()` of its data source.
                    release(dataSource.answer())
                    // Only the one reservation is passed as updated, with an empty removed set, so
                    // no reservation is dropped by this step.
                    updateReservations(listOf(dataSource), emptySet())
                    logger.logVerbose("JGOZaplox") {
                        "Completed checking in reservation: $reservationId"
                    }
                    // The report is sent last, so it is skipped if any earlier step in the task
                    // throws.
                    report.reportInfo(JGOReportEventType.ZAPLOX_CHECKIN, "Checked in")
                }
            } else {
                logger.error("JGOZaplox", null) { "Missing reservation ID" }
            }
        }
        ZAPLOX_CHECKOUT -> JGOAction {
            val reservationId = params.resolveAttribute(0).asString()
            if (reservationId != null && reservationId.isNotBlank()) {
                logger.logVerbose("JGOZaplox") {
                    "Checking out reservation: $reservationId..."
                }
                runTask {
                    val dataSource = checkOut(reservationId)
                    release(dataSource.fallback())
                    updateReservations(listOf(dataSource), emptySet())
                    logger.logVerbose("JGOZaplox") {
                        "Completed checking out reservation: $reservationId"
                    }
                    report.reportInfo(JGOReportEventType.ZAPLOX_CHECKOUT, "Checked out")
                }
            } else {
                logger.error("JGOZaplox", null) { "Missing reservation ID" }
            }
        }
        ZAPLOX_REFRESH_RESERVATION -> JGOAction {
            val reservationId = params.resolveAttribute(0).asString()
            if (reservationId != null && reservationId.isNotBlank()) {
                // Unlike check-in and check-out, this hook and the two unlock hooks below are
                // called directly rather than through `runTask`, and without a verbose log.
                refreshReservation(reservationId)
            } else {
                logger.error("JGOZaplox", null) { "Missing reservation ID" }
            }
        }
        ZAPLOX_UNLOCK -> JGOAction {
            val reservationId = params.resolveAttribute(0).asString()
            if (reservationId != null && reservationId.isNotBlank()) {
                unlock(reservationId)
            } else {
                logger.error("JGOZaplox", null) { "Missing reservation ID" }
            }
        }
        ZAPLOX_UNLOCK_KEY -> JGOAction {
            val reservationId = params.resolveAttribute(0).asString()
            if (reservationId != null && reservationId.isNotBlank()) {
                unlockKey(reservationId)
            } else {
                logger.error("JGOZaplox", null) { "Missing reservation ID" }
            }
        }
        ZAPLOX_FOLIO -> JGOAction {
            val reservationId = params.resolveAttribute(0).asString()
            if (reservationId != null && reservationId.isNotBlank()) {
                logger.logVerbose("JGOZaplox") {
                    "Getting folio for reservation: $reservationId..."
                }
                runTask {
                    val dataSource = getFolio(reservationId)
                    // The folio is shown only after `getFolio` returns; both steps run inside one
                    // `runTask` call.
                    showFolio(dataSource)
                }
            } else {
                logger.error("JGOZaplox", null) { "Missing reservation ID" }
            }
        }
        else -> null
    }

    public companion object {}

    // The SDK side of each action, supplied by the Android extension.
    protected abstract suspend fun refreshReservations()
    protected abstract suspend fun refreshKeys()
    /**
     * This is an extension on the resolver of an attribute; `ZAPLOX_FIND_RESERVATION` calls it for
     * its third attribute.
     */
    protected abstract fun ActionParams.ValueResolver.validateCause(executor: JGOExecutor)
    protected abstract suspend fun findReservation(reference: String?, lastName: String?): List<ZaploxDataSource>
    /**
     * Check-in, check-out and folio work is passed here as a suspend block; how the block is run
     * is up to the subclass.
     */
    protected abstract suspend fun runTask(task: suspend () -> Unit)
    protected abstract suspend fun checkIn(reservationId: String): ZaploxDataSource
    protected abstract suspend fun checkOut(reservationId: String): ZaploxDataSource
    protected abstract suspend fun release(key: Any?)
    protected abstract suspend fun updateReservations(updated: List<ZaploxDataSource>, removedIds: Set<String>)
    protected abstract suspend fun refreshReservation(reservationId: String)
    protected abstract suspend fun unlock(reservationId: String)
    protected abstract suspend fun unlockKey(reservationId: String)
    protected abstract suspend fun getFolio(reservationId: String): ZaploxDataSource
    protected abstract suspend fun showFolio(folio: ZaploxDataSource)

    /**
     * This provider supplies no share handler.
     */
    override val shareAction: (suspend (data: ShareData) -> Unit)? = null
}
