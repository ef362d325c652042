// Stand-in for the AXS mobile ticketing SDK, which isn't served: it answers as a ticketing service
// that isn't there, so the app's own error paths run. Only the members the app calls.
package com.axs.sdk

import android.app.Activity

object AxsSdk {
    fun showTickets(activity: Activity): Unit =
        throw IllegalStateException("AXS service not available")
}
