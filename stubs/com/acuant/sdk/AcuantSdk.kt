// Stand-in for the Acuant ID SDK (document and face capture), which isn't served: it answers as an
// identity service that isn't there, so the app's own error paths run. Only the members the app
// calls.
package com.acuant.sdk

import android.app.Activity
import android.app.Application

class AcuantDocument(val uri: String?, val sharpness: Int, val glare: Int)

object AcuantSdk {
    fun initialize(application: Application): Unit =
        throw IllegalStateException("Acuant service not available")

    suspend fun captureDocument(activity: Activity): AcuantDocument? =
        throw IllegalStateException("Acuant service not available")

    suspend fun captureFace(activity: Activity): String? =
        throw IllegalStateException("Acuant service not available")
}
