/*
 * Adapts the Zaplox extension's hooks to one Zaplox SDK object. Most hooks go through the sdk
 * helper, so SDK failures reach callers as the extension's own exception. runTask, validateCause
 * and updateReservations never touch the SDK.
 */
package com.calreren.sdk.integration.zaplox

import androidx.annotation.Keep
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.infra.JGOAndroidExtensionContext as AndroidExtensionContext
import com.calreren.sdk.infra.logVerbose
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.zaplox.sdk.Zaplox
import com.zaplox.sdk.ZaploxError

/**
 * Joins the Zaplox actions to the Zaplox SDK. SDK errors become JGOZaploxException.
 */
@Keep
class JGOAndroidZaploxExtension(
    private val context: AndroidExtensionContext
) : JGOZaploxExtension() {
    private val zaplox = Zaplox()

    /**
     * Inline, so the lambda can make suspending SDK calls from the suspending overrides. The new
     * exception keeps the error code. When the SDK gives no message, the code is used as the
     * message too.
     */
    private inline fun <T> sdk(call: Zaplox.() -> T): T =
        try {
            zaplox.call()
        } catch (e: ZaploxError) {
            throw JGOZaploxException(e.code, e.message ?: e.code)
        }

    override suspend fun refreshReservations() = sdk { refreshReservations() }
    override suspend fun refreshKeys() = sdk { refreshKeys() }

    // The SDK takes no cause, so there is nothing to check.
    override fun ActionParams.ValueResolver.validateCause(executor: JGOExecutor) {}

    override suspend fun findReservation(reference: String?, lastName: String?) =
        sdk { findReservation(reference, lastName) }

    /**
     * Runs the task directly in the caller's coroutine, with no dispatching and no error mapping.
     */
    override suspend fun runTask(task: suspend () -> Unit) = task()
    override suspend fun checkIn(reservationId: String) = sdk { checkIn(reservationId) }
    override suspend fun checkOut(reservationId: String) = sdk { checkOut(reservationId) }
    override suspend fun release(key: Any?) = sdk { release(key) }

    /**
     * Only logs the two counts at verbose level; the updated list and removed ids are neither
     * stored nor sent to the SDK.
     */
    override suspend fun updateReservations(updated: List<ZaploxDataSource>, removedIds: Set<String>) =
        context.base.logger.logVerbose("JGOZaplox") {
            "Updated ${updated.size} reservations, removed ${removedIds.size}"
        }

    override suspend fun refreshReservation(reservationId: String) = sdk { refreshReservation(reservationId) }
    override suspend fun unlock(reservationId: String) = sdk { unlock(reservationId) }
    override suspend fun unlockKey(reservationId: String) = sdk { unlockKey(reservationId) }
    override suspend fun getFolio(reservationId: String) = sdk { getFolio(reservationId) }
    override suspend fun showFolio(folio: ZaploxDataSource) = sdk { showFolio(folio) }
}
