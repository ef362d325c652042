/*
 * Opens the QR scan dialog, waits for its text, passes it to any follow-up action and returns it.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.ui.JGODialog

internal class JGOADQRScan(
    params: ActionParams
) : JGOAbstractScanAction(params) {

    override val placeholder: String = "qr_scan_value"
    override val paramIndex: Int = 1
    override suspend fun execute(context: SdkContext): String {
        context.permissionPrompts.cancel()

        // The dialog result is cast to String, so any other result type throws ClassCastException.
        val scannedText: String = context.dialogs.await(
            dialog = JGODialog.QrScan
        ) as String
        doSubsequentActionIfAny(context, scannedText)

        return scannedText
    }

    override fun toString(): String {
        return "QR_SCAN"
    }
}
