/*
 * Adapts the base IGT extension's hooks to one IgtCashlessDevice that lives as long as the
 * extension. The connect and disconnect hooks call the device directly, and the connection outcome
 * hooks log or report what happened. Each money action passes its amount to the matching device
 * call as a Long. Document upload passes its arguments straight to the device.
 */
package com.calreren.sdk.igt

import androidx.annotation.Keep
import com.calreren.sdk.actiondata.ActionContext
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.infra.JGOAndroidExtensionContext as AndroidExtensionContext
import com.calreren.sdk.integration.igt.JGOIGTExtension
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.Money
import com.igt.cashless.IgtCashlessDevice

/**
 * Joins the IGT actions to IGT's cashless slot device.
 */
@Keep
class JGOAndroidIGTExtension(
    private val context: AndroidExtensionContext
) : JGOIGTExtension() {
    /**
     * One device per extension, so connect, the money calls and disconnect all act on the same
     * object.
     */
    private val device = IgtCashlessDevice()

    /**
     * The calibration attempt count is passed on unchanged, null included, and params is not read.
     */
    override suspend fun openConnection(params: ActionParams, calibrationAttemptCount: Int?): Boolean =
        device.connect(calibrationAttemptCount)

    /**
     * The amount is ignored, and only an info report is sent.
     */
    override fun onConnected(amount: Money) {
        context.base.report.reportInfo(JGOReportEventType.IGT_BT_CON, "Connected")
    }

    /**
     * Logs without a throwable, then reports an error under the same event type that a successful
     * connection uses.
     */
    override fun onConnectionFailed() {
        context.base.logger.error(TAG, null) { "Couldn't connect to an IGT device" }
        context.base.report.reportError(JGOReportEventType.IGT_BT_CON, "Connection failed")
    }

    override fun disconnect(params: ActionParams, amount: Money?) = device.disconnect()

    /**
     * Each money call passes amount.amount.toLong() to the device and reads neither params nor
     * actionContext.
     */
    override suspend fun transfer(params: ActionParams, actionContext: ActionContext, cashIn: Money) =
        device.transfer(cashIn.amount.toLong())

    override suspend fun cashOut(params: ActionParams, actionContext: ActionContext, cashOut: Money) =
        device.cashOut(cashOut.amount.toLong())

    override suspend fun activatePointPlay(params: ActionParams, actionContext: ActionContext, points: Money) =
        device.activatePointPlay(points.amount.toLong())

    override suspend fun activateXtraCredit(params: ActionParams, actionContext: ActionContext, minutes: Money) =
        device.activateXtraCredit(minutes.amount.toLong())

    override fun accountInquiry(params: ActionParams, actionContext: ActionContext, amount: Money) =
        device.accountInquiry(amount.amount.toLong())

    override fun cashOutIntercept(params: ActionParams, actionContext: ActionContext, amount: Money) =
        device.cashOutIntercept(amount.amount.toLong())

    /**
     * All upload arguments go to uploadDocument unchanged, and params and actionContext are not
     * read.
     */
    override suspend fun docUpload(
        params: ActionParams,
        actionContext: ActionContext,
        fileUri: String,
        transferAmount: Int,
        endpointUrl: String,
        payload: String,
        payloadMeta: Map<String, Any?>,
    ) = device.uploadDocument(fileUri, transferAmount, endpointUrl, payload, payloadMeta)

    companion object {
        private const val TAG = "JGOIGT"
    }
}
