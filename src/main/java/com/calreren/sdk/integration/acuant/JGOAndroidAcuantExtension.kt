/*
 * Gives the Acuant extension an adapter whose document and face captures run on the main activity
 * through AcuantSdk.
 */
package com.calreren.sdk.integration.acuant

import androidx.annotation.Keep
import com.acuant.sdk.AcuantSdk
import com.calreren.sdk.infra.JGOAndroidExtensionContext as AndroidExtensionContext
import com.calreren.sdk.ui.CaptureOptions

@Keep
internal class JGOAndroidAcuantExtension(
    private val context: AndroidExtensionContext,
) : JGOAcuantExtension() {
    /**
     * Starts the SDK first; if that throws, no adapter is kept and the action ends with the error.
     */
    override suspend fun createAdapter(): AcuantDataSource {
        AcuantSdk.initialize(context.appContext)
        return object : AcuantDataSource {
            // A null capture stays null; otherwise its uri, sharpness and glare become the image.
            // The options are never read.
            override suspend fun getAnswer(options: CaptureOptions): JGOAcuantImage? =
                AcuantSdk.captureDocument(activity())?.let { JGOAcuantImage(it.uri, it.sharpness, it.glare) }

            override suspend fun getFallback(options: CaptureOptions): String? =
                AcuantSdk.captureFace(activity())
        }
    }

    /**
     * Throws IllegalStateException when there is no main activity, so either capture fails at that
     * point.
     */
    private fun activity() = checkNotNull(context.activityInteractor.mainActivity) { "No activity to capture on" }
}
