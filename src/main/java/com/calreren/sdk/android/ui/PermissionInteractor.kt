/*
 * Keeps the permission levels in sync with the device: every emission of activityStates re-reads
 * the access level of each JGOAppPermission from prompts and stores it in perms. Afterwards it
 * resumes and clears any pending request.
 */
package com.calreren.sdk.android.ui

import com.calreren.sdk.infra.JGOAndroidActivityInteractor
import com.calreren.sdk.infra.JGOAndroidPermissionPrompts
import com.calreren.sdk.infra.JGOAppPermission
import com.calreren.sdk.infra.JGOAppPermissions
import com.calreren.sdk.util.observe2
import kotlin.coroutines.resume

class PermissionInteractor(
    private val perms: JGOAppPermissions,
    private val prompts: JGOAndroidPermissionPrompts,
    activityInteractor: JGOAndroidActivityInteractor,
) {
    init {
        activityInteractor.activityStates.observe2 {
            applyPermissionLevels()
        }
    }

    fun applyPermissionLevels() {
        for (perm in JGOAppPermission.values()) {
            val level = prompts.checkAccessLevel(perm)
            perms.updateAccessLevel(perm, level)
        }
        // The pending request resumes only after every level is updated, so the waiting code sees
        // fresh values; clearing it afterwards stops a second resume, which a continuation would
        // reject.
        prompts.pendingRequest?.resume(Unit)
        prompts.pendingRequest = null
    }
}
