// Stand-in for the Zaplox mobile key SDK, which can't be had: it answers as a Zaplox service that
// isn't there (every call fails with ZaploxError), so the app's own error paths run. Only the
// members the app calls.
package com.zaplox.sdk

import com.calreren.sdk.integration.zaplox.ZaploxDataSource

class ZaploxError(val code: String, message: String) : Exception(message)

class Zaplox {
    suspend fun refreshReservations(): Unit = notThere()
    suspend fun refreshKeys(): Unit = notThere()
    suspend fun findReservation(reference: String?, lastName: String?): List<ZaploxDataSource> = notThere()
    suspend fun checkIn(reservationId: String): ZaploxDataSource = notThere()
    suspend fun checkOut(reservationId: String): ZaploxDataSource = notThere()
    suspend fun release(key: Any?): Unit = notThere()
    suspend fun refreshReservation(reservationId: String): Unit = notThere()
    suspend fun unlock(reservationId: String): Unit = notThere()
    suspend fun unlockKey(reservationId: String): Unit = notThere()
    suspend fun getFolio(reservationId: String): ZaploxDataSource = notThere()
    suspend fun showFolio(folio: ZaploxDataSource): Unit = notThere()

    private fun notThere(): Nothing = throw ZaploxError("unavailable", "Zaplox service not available")
}
