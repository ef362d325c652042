/*
 * Connects the SDK to Facebook login and link sharing on Android. Each instance creates one
 * CallbackManager. The init block registers a login callback on it and forwards every activity
 * result from the activity interactor into it, and that forwarding is how both login and share
 * dialogs deliver their outcomes. The FACEBOOK_CONNECT action starts a read-permission login on
 * the foreground dispatcher. The share handler builds link content and suspends until the share
 * dialog reports back through ShareCallback.
 */
package com.calreren.sdk.integration.facebook

import android.net.Uri
import android.os.Bundle
import androidx.annotation.Keep
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.calreren.sdk.actiondata.Action
import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOActionType as ActionType
import com.calreren.sdk.actiondata.JGOAction
import com.calreren.sdk.infra.ActionProvider
import com.calreren.sdk.infra.JGOAndroidExtensionContext as AndroidExtensionContext
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.ShareData
import com.calreren.sdk.util.observe2
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

@Keep
class JGOAndroidFacebookExtension(
    internal val context: AndroidExtensionContext
) : ActionProvider {
    /**
     * Shared by the login callback and every share dialog; outcomes only reach it through the
     * activity-result forwarding set up in init.
     */
    private val callbackManager = CallbackManager.Factory.create()

    init {
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    context.base.report.reportInfo(
                        JGOReportEventType.FACEBOOK_CONNECT,
                        "successfully logged into facebook, let get user email..."
                    )

                    // Builds a Graph "me" request carrying the fresh access token; the fields
                    // parameter below limits the reply to id, name and email.
                    val request =
                        GraphRequest.newMeRequest(
                            result.accessToken,
                            { _, _ -> }
                        )
                    val parameters = Bundle()
                    parameters.putString("fields", "id,name,email")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {
                }

                override fun onError(error: FacebookException) {
                }
            }
        )
        // Forward activity results so the Facebook SDK can complete its flows
        context.activityInteractor.activityResults.observe2 { result -> with(result) {
            callbackManager.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        } }
    }

    /**
     * Returns at once without sharing when there is no main activity; otherwise it suspends until
     * the dialog's callback resumes it.
     */
    internal suspend fun doShareFacebook(data: ShareData) {
        val storeUri = Uri.parse(data.storeUrl)
        val content = ShareLinkContent.Builder()
            .setQuote(data.description?.ifEmpty { null } ?: "")
            .setRef("ref")
            .setContentUrl(data.imageUrl?.ifEmpty { null }?.let { Uri.parse(it) } ?: storeUri)
            .build()

        val activity = context.activityInteractor.mainActivity ?: return
        // ShareCallback resumes with Unit on success, cancel and error alike, so the caller cannot
        // tell which outcome occurred.
        suspendCoroutine { cont ->
            val shareDialog = ShareDialog(activity)
            // Registering on the shared callbackManager means the result arrives through the
            // activity results forwarded in init.
            shareDialog.registerCallback(callbackManager, ShareCallback(cont))
            shareDialog.show(content)
        }
    }

    override fun getAction(params: ActionParams): Action? = when (params.actionType) {
        ActionType.FACEBOOK_CONNECT -> JGOAction {
            // Runs on the executor's foreground dispatcher because the login call starts an
            // activity from the main activity.
            withContext(executor.foregroundDispatcher) {
                LoginManager.getInstance()
                    .logInWithReadPermissions(
                        context.activityInteractor.mainActivity!!,
                        listOf("public_profile", "user_friends", "email")
                    )
            }
        }
        else -> null
    }

    /**
     * Always returns a reference to doShareFacebook, so this provider does offer sharing, unlike
     * the sealed providers.
     */
    override val shareAction: (suspend (shareData: ShareData) -> Unit)?
        get() = ::doShareFacebook

    companion object {
        private const val TAG = "JGOAndroidFacebookExtension"
    }

    /**
     * Looked up from the context on each access rather than stored.
     */
    private val logger: JGOLogger get() = context.base.logger
}
