/*
 * Supplies document and selfie capture actions that both use one Acuant data source, created on
 * first use. getAction maps the action type to a LambdaAction and returns null for any other type.
 * The adapter comes from the subclass's createAdapter and is cached under a mutex. Document
 * capture repeats until the image passes the sharpness and glare thresholds or the user cancels,
 * and reports an event only when it ends with an image. Selfie capture reports an event whenever
 * it gets a non-blank result.
 */
package com.calreren.sdk.integration.acuant

import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.LambdaAction
import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.asInt
import com.calreren.sdk.actiondata.JGOActionType.*
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.CaptureOptions
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.ShareData
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal abstract class JGOAcuantExtension : ActionProvider {
    protected abstract suspend fun createAdapter(): AcuantDataSource
    private var adapter: AcuantDataSource? = null
    private val adapterMutex = Mutex()

    /**
     * No share handler is offered, and subclasses cannot override this.
     */
    final override val shareAction: (suspend (ShareData) -> Unit)?
        get() = null

    /**
     * The mutex makes concurrent first calls wait, so only one adapter is cached; if createAdapter
     * throws, nothing is stored and the next call tries again.
     */
    private suspend fun getOrCreateAdapter() = adapterMutex.withLock {
        adapter ?: createAdapter().also { adapter = it }
    }

    final override fun getAction(params: ActionParams): Action? {
        return when (params.actionType) {
            ACUANT_CAPTURE_DOCUMENT -> LambdaAction { ctx ->
                var captured: JGOAcuantImage?
                val sharpnessThreshold = params.resolveAttribute(0).asInt() ?: 60
                val glareThreshold = params.resolveAttribute(1).asInt() ?: 50
                do {
                    // Set only when the user asks to capture the document again
                    var retry = false
                    val result = getOrCreateAdapter()
                        .getAnswer(CaptureOptions.fromParams(params, 2))
                    captured = result

                    // A null capture leaves retry false, which ends the loop with no result.
                    if (captured != null) {
                        ctx.logger.i("JGOAcuant", null) {
                            "Captured document. Sharpness: ${captured!!.sharpness}, glare: ${captured!!.glare}"
                        }
                        val errorMessage =
                            when {
                                // A threshold of zero or less turns its check off. Sharpness is
                                // tested first, so a blurry image that also has glare shows only
                                // the blur message; for example, sharpness 55 against the default
                                // 60 gives the blur prompt.
                                sharpnessThreshold > 0 && captured.sharpness < sharpnessThreshold ->
                                    "Sorry, the image is too blurry, please try again."
                                glareThreshold > 0 && captured.glare < glareThreshold ->
                                    "Sorry, the image has too much glare, please try again."
                                else -> null
                            }
                        if (!errorMessage.isNullOrBlank()) {
                            val shouldRetry = ctx.dialogs.await(
                                JGODialog.Confirm(
                                    message = errorMessage,
                                    confirmBtn = "Retry",
                                    denyBtn = "Cancel",
                                    null
                                )
                            )
                            // Cancel drops the image, so the action yields null and no capture
                            // event is reported.
                            if (!shouldRetry) {
                                captured = null
                                break
                            }
                            retry = true
                        }
                    }
                } while (retry)

                if (captured != null) {
                    ctx.report.reportInfo(JGOReportEventType.ACUANT_DOCUMENT_CAPTURED, "Captured document")
                }

                captured?.uri
            }
            ACUANT_CAPTURE_SELFIE -> LambdaAction { ctx ->
                val result = getOrCreateAdapter()
                    .getFallback(CaptureOptions.fromParams(params, 0))
                // The event is skipped when the selfie result is null or blank.
                if (!result.isNullOrBlank()) {
                    ctx.report.reportInfo(JGOReportEventType.ACUANT_SELFIE_CAPTURED, "Captured selfie")
                }
                result
            }
            else -> null
        }
    }

    companion object
}
