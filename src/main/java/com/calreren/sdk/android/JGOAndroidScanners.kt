/*
 * Shows a scanning screen and suspends until its activity result returns, then turns that result
 * into the scanned text. Each method posts a launcher to the UI thread inside awaitActivityResult
 * and reads the result it hands back. A missing or blank value throws CancellationException, so an
 * abandoned scan surfaces to the caller as cancellation.
 */
package com.calreren.sdk.android

import android.app.Activity
import com.calreren.sdk.android.ui.JGOMainActivity
import com.google.zxing.integration.android.IntentIntegrator
import com.calreren.sdk.infra.JGOAndroidActivityInteractor
import com.calreren.sdk.infra.JGOLogger
import java.util.concurrent.CancellationException

/**
 * An class that governs all scanning functionality from android devices
 */
class JGOAndroidScanners(
    val activity: Activity,
    private val activityInteractor: JGOAndroidActivityInteractor,
    @Suppress("UNUSED_PARAMETER")
    logger: JGOLogger) {

    /*
     * scanning functionality
     */

    /**
     * display the interface to allow a user to scan a card
     * and return the scanned value
     */
    suspend fun cardScan(regex: Regex): String {
        val activityResult = activityInteractor.awaitActivityResult {
            activity.runOnUiThread(CardScannerLauncher(this@JGOAndroidScanners, regex))
        }

        // The card scanner returns its value as the EXTRA_SCAN_RESULT string extra; null data, a
        // missing extra or whitespace-only text all end in the exception.
        return activityResult.data
                ?.getStringExtra(JGOMainActivity.EXTRA_SCAN_RESULT)
                ?.takeIf { !it.isBlank() }
                ?: throw CancellationException("No barcode")
    }

    suspend fun qrScan(): String {
        val activityResult = activityInteractor.awaitActivityResult {
            activity.runOnUiThread(BarcodeScanLauncher(this@JGOAndroidScanners))
        }

        // zxing decodes the result intent under its own REQUEST_CODE, and null contents fall
        // through to the exception.
        return IntentIntegrator.parseActivityResult(
            IntentIntegrator.REQUEST_CODE,
            activityResult.resultCode,
            activityResult.data)
            .contents
            ?.takeIf { it.isNotBlank() }
            ?: throw CancellationException("No barcode")
    }

    companion object
}
