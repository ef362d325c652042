/*
 * Supplies an action that opens the open-source licences screen. For the OSS_LICENSES action type
 * it returns an action that launches the AboutLibraries activity on the UI thread, with a fixed
 * title, an edge-to-edge layout and no version shown. Other action types yield null, and no share
 * action is offered.
 */
package com.calreren.app

import androidx.annotation.Keep
import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType as ActionTypes
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.android.ui.JGOMainActivity
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.infra.JGOAndroidExtensionContext as AndroidExtensionContext
import com.calreren.sdk.ui.ShareData
import com.mikepenz.aboutlibraries.LibsBuilder

/**
 * Provide a new android action to show oss licenses
 */
@Keep
class OssLicensesExtension(
    private val context: AndroidExtensionContext,
) : ActionProvider {
    override val shareAction: (suspend (ShareData) -> Unit)? = null

    override fun getAction(params: ActionParams): Action? = when (params.actionType) {
        ActionTypes.OSS_LICENSES -> JGOAction {
            // If no main activity is available, the action finishes without showing anything.
            context.activityInteractor.mainActivity?.let { activity ->
                activity.runOnUiThread {
                    LibsBuilder()
                        .withActivityTitle("Open-source Licenses")
                        .withEdgeToEdge(true)
                        .withVersionShown(false)
                        .start(activity as JGOMainActivity)
                }
            }
        }
        else -> null
    }
}
