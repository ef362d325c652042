/*
 * Scans a card against a regex taken from the first parameter once camera access is granted. The
 * dialog's result is passed to doSubsequentActionIfAny and then returned. A missing regex or
 * denied access logs an error and returns null.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.infra.JGOAppPermission
import com.calreren.sdk.ui.JGODialog

internal class JGOADCardScan(params: JGOActionParams) : JGOAbstractScanAction(params) {
    override val placeholder: String = "scan_value"
    override val paramIndex: Int = 2

    override suspend fun execute(context: JGOActionContext): String? {
        // A malformed pattern string makes the Regex constructor throw, and that exception leaves
        // execute.
        val regex = params.resolveAttribute(0).asString()?.let { Regex(it) }
        if (regex == null) {
            context.logger.error("JGOADQRScan", null) { "Missing regex parameter" }
            return null
        }

        val access = context.appPermissions.awaitPermissionRequest(JGOAppPermission.CAMERA)
        if (!access.includesForegroundAccess) {
            context.logger.error("JGOADQRScan", null) { "Missing camera permission" }
            return null
        }

        val result = context.dialogs.await(JGODialog.ScanCard(regex))
        doSubsequentActionIfAny(context, result)
        return result
    }

    override fun toString() = "CARD_SCAN"
}
