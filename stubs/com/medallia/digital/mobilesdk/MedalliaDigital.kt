// Stand-in for the Medallia Digital SDK, which isn't served: it answers as a feedback service that
// isn't there, so the app's own error paths run. Only the members the app calls.
package com.medallia.digital.mobilesdk

import android.app.Application

object MedalliaDigital {
    fun awaitReady(application: Application): Unit =
        throw IllegalStateException("Medallia Digital SDK not available")
}
