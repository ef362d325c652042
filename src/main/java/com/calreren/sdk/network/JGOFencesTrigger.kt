/*
 * Reports a fence entry or exit, turns the fence's data string into a key/value map, and sends a
 * fence trigger request through the network queue in a background task. enterFence and exitFence
 * differ only in the report type and description they use. Each one creates a ResponseListener for
 * the fence, which reports success, or failure when the request throws JGONetworkError. The
 * listener reads fence.status only when the request finishes, and labels the result enter or exit
 * from that value.
 */
package com.calreren.sdk.network

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.location.fences.JGOFence
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.tasks.JGOExecutor

class JGOFencesTrigger (
    val logger: JGOLogger,
    val reports: JGOReports,
    val queue: JGONetworkQueue,
    val executor: JGOExecutor
) {
    fun enterFence(fence: JGOFence, fenceDataStr: String, optionalReportData: HashMap<String, String>) {
        // fence_id goes in first, so a "fence_id" key in optionalReportData overwrites it in the
        // report. The request itself receives optionalReportData without fence_id.
        val reportData = hashMapOf("fence_id" to fence.fenceId.toString())
        reportData.putAll(optionalReportData)
        reports.reportInfoWithEntries(
            type = JGOReportEventType.FENCE_ENTER,
            description = "enter ${fence.label};${fence.fenceId}",
            optionalEntries = reportData
        )
        // This is null when fenceDataStr is empty, and it is passed to the request as it is.
        val fenceData = parseFenceData(fenceDataStr)

        logger.debug(TAG) { "....enterFence()" }
        logger.debug(TAG) { "....fenceDataStr= $fenceDataStr" }
        logger.debug(TAG) { "....fenceData= $fenceData" }

        val listener = ResponseListener(fence = fence)
        // The method returns as soon as the task is launched, so the outcome is only reported
        // later from the background task. Only JGONetworkError is routed to the listener.
        executor.launchInBackground {
            try {
                val response = queue.makeFenceTriggerRequest(fenceData, optionalReportData)
                listener.handleOnResponse()
            }
            catch (error: JGONetworkError) {
                listener.handleOnErrorRespond(error)
            }
        }
    }

    fun exitFence(fence: JGOFence, fenceDataStr: String, optionalReportData: HashMap<String, String>) {
        val reportData = hashMapOf("fence_id" to fence.fenceId.toString())
        reportData.putAll(optionalReportData)
        reports.reportInfoWithEntries(
            type = JGOReportEventType.FENCE_EXIT,
            description = "exit ${fence.label};${fence.fenceId}",
            optionalEntries = reportData
        )
        val fenceData = parseFenceData(fenceDataStr)

        logger.debug(TAG) { "....exitFence()" }
        logger.debug(TAG) { "....fenceDataStr= $fenceDataStr" }
        logger.debug(TAG) { "....fenceData= $fenceData" }

        val listener = ResponseListener(fence = fence)
        executor.launchInBackground {
            try {
                val response = queue.makeFenceTriggerRequest(fenceData, optionalReportData)
                listener.handleOnResponse()
            }
            catch (error: JGONetworkError) {
                listener.handleOnErrorRespond(error)
            }
        }
    }

    inner class ResponseListener(val fence: JGOFence) {
        fun handleOnResponse() {
            // The label comes from the fence's status when the request finishes, not from which
            // method started the request.
            val state = if (fence.status == JGOFence.FENCE_STATUS_INSIDE) "enter" else "exit"
            val message = "fence trigger successful: ${fence.fenceId}($state)"
            logger.debug(TAG) { "fenceTrigger SUCCESS > $message" }
            reports.reportInfo(type = JGOReportEventType.FENCE_TRIGGER, description = message)
        }

        fun handleOnErrorRespond(error: JGONetworkError) {
            val state = if (fence.status == JGOFence.FENCE_STATUS_INSIDE) "enter" else "exit"
            val message = "fence trigger failed (${error.statusCode}): ${fence.fenceId}($state)"
            reports.reportInfo(type = JGOReportEventType.DEBUG_FENCE_INFO, description = message)
            logger.debug(TAG) { "fenceTrigger FAILED > $message" }
        }
    }

    companion object {
        private const val TAG = "JGOFencesTrigger"

        /**
         * Pairs are separated by " ; " with the spaces included, and each pair is split at "=".
         * For example, "a=1 ; b= ; c" gives {a=1, b="", c=""}, because "b=" splits to ["b",""] and
         * the trailing empty part is dropped. In "a=1=2" only "1" is kept, and a repeated key
         * keeps its last value. A blank but non-empty string still yields a map.
         */
        fun parseFenceData(fenceDataStr: String): HashMap<String, String>? {
            if (fenceDataStr.isEmpty()) {
                return null
            }

            val data = HashMap<String, String>()
            val pairs = fenceDataStr.split(" ; ").dropLastWhile { it.isEmpty() }
            for (entry in pairs) {
                if (entry.isNotEmpty()) {
                    val keyValue = entry.split("=").dropLastWhile { it.isEmpty() }
                    data[keyValue[0]] = (if (keyValue.size > 1) keyValue[1] else "")
                }
            }

            return data
        }
    }
}
