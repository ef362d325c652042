// Stand-in for the Virdee hotel SDK, which can't be had: it answers as a Virdee service that isn't
// there (initialization fails, every other call throws VirdeeException), so the app's own error
// paths run. Only the members the app calls.
package com.virdee.sdk

class VirdeeException(message: String) : Exception(message)

class Virdee {
    suspend fun initialize(): Boolean = false
    suspend fun findReservation(confirmationNumber: String, lastName: String): Unit = notThere()
    suspend fun getReservation(reservationId: String): String = notThere()
    suspend fun launchUserInformation(reservationId: String): Unit = notThere()
    suspend fun launchCheckIn(reservationId: String): Unit = notThere()
    suspend fun launchCheckOut(reservationId: String): Unit = notThere()
    suspend fun launchKey(reservationId: String): Unit = notThere()
    suspend fun launchFolio(reservationId: String): Unit = notThere()
    suspend fun refreshReservation(reservationId: String): Unit = notThere()
    suspend fun refreshReservations(): Unit = notThere()

    private fun notThere(): Nothing = throw VirdeeException("Virdee service not available")
}
