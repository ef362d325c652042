/*
 * Runnable that opens the ZXing barcode scanner from the scanners' activity. The scan accepts
 * every code type, shows an empty prompt, turns the beep off and does not lock the orientation.
 */
package com.calreren.sdk.android

import com.google.zxing.integration.android.IntentIntegrator

class BarcodeScanLauncher(val scanners: JGOAndroidScanners): Runnable {
    override fun run() {
        IntentIntegrator(scanners.activity).apply {
            setOrientationLocked(false)
            setPrompt("")
            setBeepEnabled(false)
            setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
        }.initiateScan()
    }
}
