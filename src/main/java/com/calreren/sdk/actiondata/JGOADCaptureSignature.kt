/*
 * Captures a signature through the on-screen view of the signature layer named by the first
 * parameter, with capture options built from parameters starting at index 1. Each failed check (no
 * layer, a layer that is not a SignatureBox, or a view that is not a SelectableView) logs at info
 * level and returns null.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.SignatureBox
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.SelectableView

internal class JGOADCaptureSignature(val params: JGOActionParams) : JGOActionData {
    override suspend fun execute(context: JGOActionContext): String? {
        val targetLayer: JGOBox? = params.resolveAttribute(0).asBox()
        if (targetLayer == null) {
            context.logger.info("JGOADCaptureSignature", null) { "Target layer not found" }
            return null
        }
        if (targetLayer !is SignatureBox) {
            context.logger.info("JGOADCaptureSignature", null) { "Target must be a signature layer" }
            return null
        }

        val view = targetLayer.view
        if (view !is SelectableView) {
            context.logger.info("JGOADCaptureSignature", null) { "Target layer is not visible" }
            return null
        }

        val options = CaptureOptions.fromParams(params, 1)

        // Any throwable from the view's load, cancellation included, is caught and turned into
        // null; unlike the photo action, there is no cancellation recheck.
        return try {
            view.loadData(options)
        } catch (t: Throwable) {
            context.logger.info("JGOADCaptureSignature", t) { "Capture failed" }
            null
        }
    }

    companion object
}
