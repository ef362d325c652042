/*
 * Shows a share dialog built from the action's attributes, waits for the destination the user
 * picks, then reports a matching share event. The report carries the shared title, description and
 * image URL. buildShareData reads the attributes again on every call, so execute and toString each
 * build their own ShareData.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.JGOShareDestination
import com.calreren.sdk.ui.ShareData

internal class JGOADShare(
    private val params: ActionParams
) : Action {
    override suspend fun execute(context: ActionContext) {
        // Every destination maps to its own report type; UNKNOWN falls back to the generic SHARE
        // event.
        val type = when (
            context.dialogs.await(JGODialog.Share(buildShareData()))
        ) {
            JGOShareDestination.FACEBOOK -> JGOReportEventType.SHARE_FACEBOOK
            JGOShareDestination.TWITTER -> JGOReportEventType.SHARE_TWITTER
            JGOShareDestination.EMAIL -> JGOReportEventType.SHARE_EMAIL
            JGOShareDestination.SMS -> JGOReportEventType.SHARE_SMS
            JGOShareDestination.UNKNOWN -> JGOReportEventType.SHARE
        }
        // Joins only the non-blank fields with ";". For example, title "Hi", a null description
        // and image "x.png" give "Hi;x.png".
        val description = listOf(
            buildShareData().title,
            buildShareData().description,
            buildShareData().imageUrl
        ).filter { !it.isNullOrBlank() }.joinToString(";")
        context.report.reportInfo(type, description)
    }

    private fun buildShareData(): ShareData {
        val title = params.resolveAttribute(0)?.asString()
        val description = params.resolveAttribute(1)?.asString()
        val articleImage = params.resolveAttribute(2)?.asString()
        // Attribute 3 is passed through the scene's url factory encoding; if it is absent,
        // contentUrl stays null.
        val url = params.resolveAttribute(3)?.asString()?.let {
            params.box.params.scene.context.urlFactory.encodeUrl(it)
        }
        val domain = params.resolveAttribute(4)?.asString()

        // The store URL is this base path, built from the app property's scheme, plus "/store".
        val baseUrl =
            "https://vendor.example/a/${params.box.params.scene.context.app.property.scheme}"
        val storeUrl = baseUrl + "/store"

        return ShareData(
            title = title,
            description = description,
            contentUrl = url,
            imageUrl = articleImage,
            twitter = domain,
            storeUrl = storeUrl
        )
    }

    override fun toString(): String = "SHARE>${buildShareData()}"
}
