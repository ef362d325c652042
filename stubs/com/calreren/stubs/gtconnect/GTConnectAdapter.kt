// Stand-in for the GT Connect BLE device SDK's adapter, which isn't served: it answers as a device
// that isn't there, so the app's own error paths run. Only the members the app calls.
package com.calreren.stubs.gtconnect

class GTConnectAdapter {
    fun connect(payload: String): Unit =
        throw IllegalStateException("GT Connect device not available (payload $payload)")

    fun stopScanning(): Unit =
        throw IllegalStateException("GT Connect device not available")
}
