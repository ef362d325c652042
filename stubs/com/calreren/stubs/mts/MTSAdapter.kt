// Stand-in for the MTS BLE card-writer SDK's adapter, which isn't served: it answers as a device
// that isn't there, so the app's own error paths run. Only the members the app calls.
package com.calreren.stubs.mts

class MTSAdapter {
    fun scanAndConnect(trackData: String, slot: Int): Unit =
        throw IllegalStateException("MTS device not available (slot $slot)")

    fun stopScanningAndDisconnect(slot: Int?): Unit =
        throw IllegalStateException("MTS device not available (slot $slot)")
}
