package com.calreren.sdk.infra

/**
 * System switches an action may need turned on. Each call may prompt the user and returns whether
 * the switch is on afterwards.
 */
interface JGOSystemSettings {
    suspend fun awaitBluetoothEnabled(): Boolean

    suspend fun awaitHighAccuracyLocationEnabled(): Boolean
}
