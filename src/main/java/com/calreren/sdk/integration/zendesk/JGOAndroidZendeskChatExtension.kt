/*
 * Opens the Zendesk chat on the main activity for the chat action, then reports that it was shown.
 */
package com.calreren.sdk.integration.zendesk

import androidx.annotation.Keep
import com.calreren.sdk.actiondata.SdkContext
import com.calreren.sdk.android.ui.JGOMainActivity
import com.calreren.sdk.infra.JGOAndroidExtensionContext as AndroidExtensionContext
import com.calreren.sdk.report.JGOReportEventType
import kotlinx.coroutines.withContext
import zendesk.chat.ZendeskChat

@Keep
class JGOAndroidZendeskChatExtension(
    private val context: AndroidExtensionContext,
) : JGOZendeskChatExtension() {
    /**
     * Opens the chat over the main activity; anything the SDK throws ends the action with it.
     */
    override suspend fun SdkContext.showChat() {
        // Throws IllegalStateException when no main activity is set, before any SDK call.
        val activity = checkNotNull(context.activityInteractor.mainActivity) { "No activity to show the chat on" }
        // Runs on the foreground dispatcher with JGOMainActivity's chat request code. The report
        // below is sent only if this returns without throwing.
        withContext(executor.foregroundDispatcher) {
            ZendeskChat.show(activity, JGOMainActivity.ZENDESK_CHAT_REQUEST_CODE)
        }
        report.reportInfo(JGOReportEventType.ZENDESK_SHOW_CHAT, "Chat shown")
    }
}
