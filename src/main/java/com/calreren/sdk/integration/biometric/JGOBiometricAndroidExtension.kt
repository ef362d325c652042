/*
 * Turns a biometric action type into an action. Deleting gets an action that clears the stored
 * values, the other three credential types get actions that throw, and any other type gets null.
 */
package com.calreren.sdk.integration.biometric

import androidx.annotation.Keep
import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.actiondata.JGOActionType.*
import com.calreren.sdk.infra.JGOAndroidExtensionContext as AndroidExtensionContext
import com.calreren.sdk.persistent.JGOSettingKey
import com.calreren.sdk.persistent.PropertyValue
import com.calreren.sdk.report.JGOReportEventType

/**
 * Deleting forgets the stored credentials and their IV. Storing, retrieving and submitting them
 * behind a biometric prompt are not built, so those actions end with an error.
 */
@Keep
internal class JGOBiometricAndroidExtension(
    private val context: AndroidExtensionContext,
) : JGOBiometricExtension() {
    /**
     * This only picks and builds the action; nothing runs until the returned JGOAction runs.
     */
    override fun credentialsAction(params: ActionParams): Action? = when (params.actionType) {
        BIOMETRIC_DELETE_CREDENTIALS -> JGOAction {
            // Both keys are written in one putSettings call with a null string value, so the data
            // and the IV are cleared together.
            context.base.deviceSettings.settings.putSettings(
                mapOf(
                    JGOSettingKey.BIOMETRIC_STORED_DATA to PropertyValue.StringValue(null),
                    JGOSettingKey.BIOMETRIC_STORED_IV to PropertyValue.StringValue(null),
                )
            )
            // Reported only after putSettings returns.
            report.reportInfo(JGOReportEventType.BIOMETRIC_DELETE_CREDENTIALS, "Stored credentials deleted")
        }
        // The exception is thrown when the action runs, not when it is chosen, and its message
        // names the action type.
        BIOMETRIC_STORE_CREDENTIALS, BIOMETRIC_SUBMIT_CREDENTIALS, BIOMETRIC_RETRIEVE_CREDENTIALS -> JGOAction {
            throw UnsupportedOperationException("${params.actionType}: credentials behind biometrics are not built")
        }
        else -> null
    }
}
