package com.calreren.sdk.integration.virdee

/**
 * A Virdee reservation as loaded by its id, handed to the launch actions.
 */
data class VirdeeReservation(
    val reservationId: String,
)
