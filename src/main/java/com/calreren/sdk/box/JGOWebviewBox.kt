package com.calreren.sdk.box

import app.support.AppUtils
import com.calreren.sdk.actiondata.JGOADNavigateBack
import com.calreren.sdk.actiondata.JGOADReplaceRootScene
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOWebviewBoxModel
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.WebviewContainer
import com.calreren.sdk.util.Timestamp
import io.ktor.http.Url

/**
 * Box that shows a web page. The request (URL, method, headers, POST data) comes from the spec;
 * WebviewLinkBinding turns it into a [Destination] for the view.
 */
class JGOWebviewBox(
    params: JGOBox.Parameters<JGOWebviewBoxModel>,
) : JGOBox(params), WebviewContainer {

    val includeUrlAttribute = bindAttribute(params.spec.url, JGONodeAttributeKey.WEBVIEWBOX_INCLUDE_URL, JGONodeAttributeValueType.StringType, null)
    val requestMethodAttribute = bindAttribute(params.spec.requestMethod, JGONodeAttributeKey.WEBVIEWBOX_REQUEST_METHOD, JGONodeAttributeValueType.StringType, null)
    val requestHeadersAttribute = bindAttribute(params.spec.requestHeaders, JGONodeAttributeKey.WEBVIEWBOX_REQUEST_HEADERS, stringMapType, emptyMap())
    val postDataAttribute = bindAttribute(params.spec.postData, JGONodeAttributeKey.WEBVIEWBOX_POST_DATA, stringMapType, emptyMap())

    val includeUrl: String? get() = includeUrlAttribute.getValue()
    val requestMethod: String? get() = requestMethodAttribute.getValue()
    val requestHeaders: Map<String, String> get() = requestHeadersAttribute.getValue()
    val postData: Map<String, String>? get() = postDataAttribute.getValue().takeIf { it.isNotEmpty() }

    /** Value of the "property" query parameter of the last URL loaded. */
    var property: String? = null
    /** The URL last loaded, and when it started showing; used for the web view time report. */
    var currentUrl: String? = null
    var viewStartTime: Timestamp? = null
    /** Load progress (0-100) the web view last reported. */
    @set:JvmName("storeProgress")
    var progress: Int = 0

    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? =
        when (attrKey) {
            JGONodeAttributeKey.WEBVIEWBOX_INCLUDE_URL -> includeUrlAttribute
            JGONodeAttributeKey.WEBVIEWBOX_REQUEST_METHOD -> requestMethodAttribute
            JGONodeAttributeKey.WEBVIEWBOX_REQUEST_HEADERS -> requestHeadersAttribute
            JGONodeAttributeKey.WEBVIEWBOX_POST_DATA -> postDataAttribute
            else -> super.findAttribute(attrKey)
        }

    /**
     * Reports how long the current URL was shown, measured from viewStartTime.
     */
    fun reportViewTime() {
        val url = currentUrl ?: return
        val scene = params.scene
        val entries = HashMap<String, String>()
        var description = "webview $url"
        viewStartTime?.let { start ->
            val seconds = JGOReports.formatDuration(start.durationUntil(AppUtils.toTimestamp(scene.services.timeSource)))
            entries["duration"] = seconds
            description = "$description in $seconds secs"
        }
        entries["url"] = url
        scene.services.report.reportWithEntries(
            JGOReportEventType.WEBVIEW, sceneTarget(scene.templateId, scene.contentId), description, entries
        )
        viewStartTime = null
    }

    /**
     * Decides what the web view does with a link: app links (back, scene) become actions and the
     * page stays; http(s) links load in place; anything else is handed to the system.
     */
    override fun getWebview(url: String): NavigationResult {
        val queue = params.scene.services.actionQueue
        return when (val action = parseUrl(url, params.scene.services.app.property.scheme)) {
            UrlAction.GoBack -> {
                queue.enqueueTypedAction(JGOActionType.NAVIGATE_BACK, JGOADNavigateBack(null, JGOCauseType.CT_WEBVIEW))
                NavigationResult.Handled
            }
            is UrlAction.Scene -> {
                queue.enqueueTypedAction(
                    JGOActionType.REPLACE_ROOT_SCENE,
                    JGOADReplaceRootScene(JGOCauseType.CT_WEBVIEW, sceneTarget(action.sceneId, action.contentId), this)
                )
                NavigationResult.Handled
            }
            is UrlAction.Other -> {
                val scheme = runCatching { Url(action.url).protocol.name }.getOrNull()
                if (scheme == "http" || scheme == "https") NavigationResult.Allow else NavigationResult.Blocked
            }
        }
    }

    override fun setProgress(progress: Int) {
        this.progress = progress
    }

    /**
     * Value of the named query parameter in the URL currently loaded, or null.
     */
    override fun getUrlParam(searchParam: String?): String? {
        val url = currentUrl ?: return null
        return runCatching { Url(url).parameters[searchParam ?: return null] }.getOrNull()
    }

    /** What the web view does with a link it is about to follow. */
    sealed class NavigationResult {
        /** The box took care of the link; the web view does nothing more. */
        object Handled : NavigationResult()
        /** The web view loads the link itself. */
        object Allow : NavigationResult()
        /** The link is opened outside the app. */
        object Blocked : NavigationResult()
        /** The web view runs this script instead. */
        class Script(val script: String) : NavigationResult()
    }

    /** A request for the web view to load. */
    data class Destination(
        val url: String,
        val method: Method = Method.GET,
        val postData: String? = null,
        val headers: Map<String, String> = emptyMap(),
    ) {
        enum class Method { GET, POST }
    }

    /** A link, read as an in-app action or an ordinary URL. */
    sealed class UrlAction {
        object GoBack : UrlAction()
        class Scene(val sceneId: JGOSceneId, val contentId: JGOContentId?, val smsKeyword: String?, val back: Boolean) : UrlAction()
        class Other(val url: String) : UrlAction()
    }

    companion object {
        private val stringMapType = JGONodeAttributeValueType.CoercedType<Map<String, String>>(emptyMap()) { value ->
            (value as? Map<*, *>)?.entries?.associate { (key, item) -> key.toString() to item.toString() } ?: emptyMap()
        }

        /**
         * A link in the app's own scheme is an app link: host "back" goes back; one carrying a
         * sceneId query parameter (with optional contentId, smsKeyword and back=true, the names
         * the notification and launch URIs use) opens that scene. Any other link is Other.
         */
        fun parseUrl(url: String, scheme: String?): UrlAction {
            val parsed = runCatching { Url(url) }.getOrNull() ?: return UrlAction.Other(url)
            if (scheme.isNullOrEmpty() || !parsed.protocol.name.equals(scheme, ignoreCase = true)) {
                return UrlAction.Other(url)
            }
            if (parsed.host.equals("back", ignoreCase = true)) return UrlAction.GoBack
            val sceneId = JGOSceneId.createOrNull(parsed.parameters["sceneId"]) ?: return UrlAction.Other(url)
            return UrlAction.Scene(
                sceneId,
                JGOContentId.fromStringOrNull(parsed.parameters["contentId"]),
                parsed.parameters["smsKeyword"],
                parsed.parameters["back"].toBoolean()
            )
        }
    }
}
