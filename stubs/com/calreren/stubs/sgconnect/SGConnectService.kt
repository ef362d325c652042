// Stand-in for the SG Connect BLE player-tracking SDK's service, which isn't served: it answers as a
// device that isn't there, so the app's own error paths run. Only the members the app calls.
package com.calreren.stubs.sgconnect

class SGConnectService {
    fun startSDKService(cardNumber: String): Unit =
        throw IllegalStateException("SG Connect device not available (card $cardNumber)")

    fun stopDeviceScanService(): Unit =
        throw IllegalStateException("SG Connect device not available")
}
