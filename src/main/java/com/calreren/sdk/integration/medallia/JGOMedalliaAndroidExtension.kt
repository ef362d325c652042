/*
 * Makes the Medallia extension's readiness wait on MedalliaDigital.awaitReady with the application
 * context, which suspends the caller until it returns.
 */
package com.calreren.sdk.integration.medallia

import androidx.annotation.Keep
import com.calreren.sdk.infra.JGOAndroidExtensionContext as AndroidExtensionContext
import com.medallia.digital.mobilesdk.MedalliaDigital

@Keep
class JGOMedalliaAndroidExtension(
    private val context: AndroidExtensionContext,
) : JGOMedalliaExtension() {
    override suspend fun awaitReady() {
        MedalliaDigital.awaitReady(context.appContext)
    }
}
