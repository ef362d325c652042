/*
 * Sends every backend call through JGOHttp and applies shared side effects from response headers
 * and error codes. The private makeCalrerenRequest builds each request body by merging caller data
 * with the stored session key, gets headers from headerProvider, and hooks into the response: it
 * records the debug flag, triggers a forced upgrade when the app version is below the server
 * minimum, publishes new reset keys on resetEvents, and stores the patron id. A 403 queues a
 * logout and a 503 awaits a maintenance dialog. The public methods pick the URL, policy and parser
 * for each endpoint and return only the decoded body. Construction registers a
 * NetworkQueueListener on the app lifecycle.
 */
package com.calreren.sdk.network

import com.calreren.sdk.actiondata.JGOADLogout
import com.calreren.sdk.box.ApiUrlBuilder
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.DeviceInfoProvider2
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.models.JGOFencesModel
import com.calreren.sdk.network.models.JGOReportResponseModel
import com.calreren.sdk.network.models.JGOSceneResponseModel
import com.calreren.sdk.network.models.JGOStartupModel
import com.calreren.sdk.network.models.JGOSubmitModel
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.util.FlowWrapper
import com.calreren.sdk.util.ObservableSubject
import com.calreren.sdk.util.observeEvent
import app.JGOApp
import kotlin.time.Duration
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Two SettingsRepository instances are injected: preferences holds the session key and values
 * learned from response headers, while appConfig only supplies overrideAppId here.
 */
class JGONetworkQueue(
    private val _app: JGOApp,
    private val logger: JGOLogger,
    private val http: JGOHttp,
    appCycle: AppCycleObservable,
    private val preferences: SettingsRepository,
    private val appConfig: SettingsRepository,
    private val dialogs: JGODialogs,
    private val reports: JGOReports,
    private val apiUrls: ApiUrlBuilder,
    private val json: JGOJsonSerialization,
    private val platform: DeviceInfoProvider2,
    private val calrerenState: NetworkDependencies,
    val headerProvider: JGONetworkHeaders,
) {
    /**
     * This publishes the value of x-calreren-reset each time a response causes a reset.
     */
    val resetEvents = ObservableSubject<String>()

    init {
        // Registration happens once per instance, at construction, passing this queue to the
        // listener.
        appCycle.observeEvent(NetworkQueueListener(this))
    }

    private companion object {
        const val TAG = "JGONetworkQueue"
    }

    /**
     * Compares dotted versions part by part and returns true only when version is strictly lower.
     * For example, "1.10" vs "1.9" compares 10 with 9 and returns false, while "1.2" vs "1.2.1"
     * pads the missing part with 0 and returns true. Equal versions return false.
     */
    private fun isVersionBelow(version: String, minimum: String): Boolean {
        val current = version.split(".")
        val required = minimum.split(".")
        for (i in 0 until maxOf(current.size, required.size)) {
            // Only leading digits count, so "3-beta" reads as 3; a part with no leading digits, or
            // that does not fit an Int, reads as 0.
            val c = current.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            val r = required.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            if (c != r) return c < r
        }
        return false
    }

    private suspend fun <T> makeCalrerenRequest(
        method: JGOHttp.Method,
        url: String,
        optionalHeaders: Map<String, String>? = null,
        optionalData: Map<String, String>? = null,
        options: JGOHttp.RequestPolicy = JGOHttp.RequestPolicy.DefaultPolicy,
        apiKey: String? = null,
        parser: (responseData: String?) -> T?,
    ): JGOHttp.Response<T?> {
        // The body and headers are passed as lambdas, so the session key and headers are read when
        // JGOHttp invokes them, not when this method is called.
        return http.makeCalrerenRequest(
            method = method,
            url = url,
            policy = options,
            body = {
                val params = HashMap<String, String>()
                var isSessionKeyValid = true
                optionalData?.takeIf { it.isNotEmpty() }?.let {
                    for ((k, v) in it) {
                        when {
                            // dataSessionKey is kept out of the params because it is applied below
                            // as an override for the stored session key.
                            k == "dataSessionKey" -> {
                            }

                            // The caller asked for the session key to be left out
                            k.equals("no_sessionkey", ignoreCase = true) -> {
                                // This suppresses session_key completely, even when dataSessionKey
                                // was also supplied; the no_sessionkey entry itself is not
                                // forwarded either.
                                isSessionKeyValid = false
                            }

                            else -> {
                                params[k] = v
                            }
                        }
                    }
                }
                if (isSessionKeyValid) {
                    val defaultSessionKey = preferences.sessionKey
                    // A caller value wins. With dataSessionKey "abc" and a stored key "xyz",
                    // session_key is sent as "abc".
                    val sessionKey = optionalData?.get("dataSessionKey") ?: defaultSessionKey
                    // A null or empty key adds no session_key param, rather than sending a blank
                    // one.
                    if (sessionKey?.isNotEmpty() == true) {
                        params["session_key"] = sessionKey
                    }
                }
                params
            },
            headers = { headerProvider.buildHeaders(apiKey, optionalHeaders) },
            decoder = parser,
            onFulfilled = { headers ->
                val forceUpgrade = headers["x-calreren-debug"].isNullOrEmpty().not() &&
                        headers["x-calreren-debug"].toBoolean()
                preferences.setServerIsDebugEnabled(forceUpgrade)

                val minVersion = headers["x-calreren-minimum-android-version"]
                val forceUpgradeScene = JGOSceneId.createOrNull(headers["x-calreren-force-upgrade-scene"])
                if (minVersion.isNullOrEmpty().not() && platform.appVersion.isNullOrEmpty().not()) {
                    // The non-null assertions rely on the emptiness checks on the line above. A
                    // forced upgrade also needs a scene id that parses from the force-upgrade
                    // header, otherwise it is only logged.
                    if (isVersionBelow(platform.appVersion!!, minVersion!!)) {
                        if (forceUpgradeScene == null) {
                            logger.debug(TAG) { "Upgrade required, but force-upgrade scene is null" }
                        } else {
                            // The platform is reset and the minimum version and upgrade flag are
                            // persisted before calrerenState is notified of the upgrade scene.
                            platform.reset()
                            logger.debug(TAG) { "onForceUpgrade($minVersion, $forceUpgradeScene)" }
                            preferences.setServerMinimumVersion(minVersion)
                            preferences.setServerForceUpgradeRequired(true)
                            calrerenState.onForceUpgrade(forceUpgradeScene)
                        }
                    }
                }

                val newUuid = headers["x-calreren-reset"]
                if (!newUuid.isNullOrEmpty()) {
                    val existingTimestamp = preferences.getServerResetKey()
                    // This is a lexicographic String comparison: a stored "a" is replaced by "b",
                    // but a repeat of the same value or a lower value publishes nothing.
                    if (existingTimestamp.isNullOrEmpty() || existingTimestamp < newUuid) {
                        reports.reportInfo(JGOReportEventType.INFO, "reset from server: $newUuid")
                        preferences.setServerResetKey(newUuid)
                        resetEvents.publish(newUuid)
                    }
                }

                val patronId = headers["x-calreren-patron-id"]
                if (!patronId.isNullOrEmpty()) {
                    // When the header is absent or empty, the previously stored patron id is kept.
                    preferences.setServerPatronId(patronId)
                }
            },
            onResponded = {
                headerProvider.sameDevice = true
            },
            inspectJgoError = { error ->
                when (error.statusCode) {
                    // The logout action carries the request URL as its reason, so the queued
                    // action records which call was rejected.
                    403 -> {
                        calrerenState.actionQueue.enqueueAction(
                            JGOADLogout(
                                null,
                                "403: $url"
                            )
                        )
                    }

                    // The dialog is awaited inside the error hook, so this request's error
                    // handling does not finish until the await returns.
                    503 -> {
                        // Backend is under maintenance
                        dialogs.await(
                            JGODialog.Message(
                                "Service Unavailable.\nSorry for the inconvenience, but we're performing some maintenance at the moment. Please exit the app and try again later.",
                                "OK"
                            )
                        )
                    }
                }
            },
        )
    }

    /**
     * A blank response yields a null body instead of a parse error.
     */
    suspend fun makeReportRequest(data: Map<String, String>, apiKey: String?) =
        makeCalrerenRequest(
            method = JGOHttp.Method.POST,
            url = apiUrls.apiUrl("report"),
            options = JGOHttp.RequestPolicy.DefaultPolicy,
            optionalData = data,
            apiKey = apiKey,
            parser = { responseText ->
                if (responseText.isNullOrBlank()) {
                    null
                }
                else {
                    JGOJsonSerialization.json.decodeFromString<JGOReportResponseModel>(responseText)
                }
            }
        ).body

    suspend fun makeSceneRequest(sceneId: JGOSceneId): JGOSceneResponseModel? {
        // The scene endpoint is built from baseUrl with an explicit path, not through apiUrl.
        val apiUrl = apiUrls.baseUrl() + "/v2/scene/" + sceneId.value
        return makeCalrerenRequest(
            method = JGOHttp.Method.POST,
            url = apiUrl,
            optionalData = appConfig.overrideAppId?.let { mapOf("appId" to it.toString()) },
            parser = { responseText ->
                if (responseText.isNullOrBlank()) {
                    null
                } else {
                    JGOJsonSerialization.json.decodeFromString<JGOSceneResponseModel>(responseText)
                }
            },
        ).body
    }

    /**
     * Unlike reports and scenes, a blank startup response yields a default JGOStartupModel rather
     * than null.
     */
    suspend fun makeStartupRequest(): JGOStartupModel? = makeCalrerenRequest(
        method = JGOHttp.Method.POST,
        url = apiUrls.apiUrl("startup"),
        optionalData = appConfig.overrideAppId?.let {
            mapOf("appId" to it.toString())
        },
        parser = { responseText ->
            if (responseText.isNullOrBlank()) {
                // Callers therefore only get null from this method when the response body itself
                // is null.
                JGOStartupModel()
            } else {
                JGOJsonSerialization.json.decodeFromString(JGOStartupModel.serializer(), responseText)
            }
        },
    ).body

    suspend fun makeSubmitRequest(
        params: Map<String, String>,
        timeout: Duration? = null,
        url: String? = null,
    ): JGOSubmitModel? = makeCalrerenRequest(
        method = JGOHttp.Method.POST,
        url = when {
            // An absolute URL is used unchanged. A relative one is resolved through absoluteUrl,
            // and "/v2/submit" is appended.
            !url.isNullOrBlank() -> {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    url
                } else {
                    apiUrls.absoluteUrl(url) + "/v2/submit"
                }
            }

            // When no URL is given and the timeout is longer than the default, a fixed submit URL
            // is used if no settings server is configured. A default or shorter timeout always
            // goes through apiUrl("submit").
            timeout != null && timeout > JGOHttp.defaultTimeout -> {
                val serverUrl = apiUrls.settings.getJpSettingsServer()
                if (serverUrl.isNullOrEmpty()) {
                    "https://server.example/v2/submit"
                }
                else {
                    apiUrls.apiUrl("submit")
                }
            }

            else -> apiUrls.apiUrl("submit")
        },
        optionalData = params,
        options = JGOHttp.RequestPolicy(
            0,
            timeout ?: JGOHttp.defaultTimeout,
        ),
        parser = { responseText ->
            if (responseText.isNullOrBlank()) {
                // A blank response gives a default JGOSubmitModel, matching the startup handling.
                JGOSubmitModel()
            } else {
                JGOJsonSerialization.json.decodeFromString(JGOSubmitModel.serializer(), responseText)
            }
        },
    ).body

    /**
     * The names are sent as one JSON array string, so ["a","b"] becomes the single param vars set
     * to that text.
     */
    suspend fun makeVariablesRequest(vars: ArrayList<String>) = makeCalrerenRequest(
        method = JGOHttp.Method.POST,
        url = apiUrls.apiUrl("variables"),
        optionalData = mapOf(
            "vars" to JGOJsonSerialization.json.encodeToString(ListSerializer(String.serializer()), vars)
        ),
        options = JGOHttp.RequestPolicy.DefaultPolicy,
        parser = { JGOJsonSerialization.parseVariablesModel(it) },
    ).body

    /**
     * No optionalData is given, so the body holds at most the stored session_key.
     */
    suspend fun makeFencesRequest() = makeCalrerenRequest(
        method = JGOHttp.Method.POST,
        url = apiUrls.apiUrl("fences"),
        options = JGOHttp.RequestPolicy.DefaultPolicy,
        parser = {
            if (it.isNullOrBlank()) null
            else JGOJsonSerialization.json.decodeFromString<JGOFencesModel>(it)
        },
    ).body

    /**
     * Uses RetryPolicy, unlike the default policy of the other calls, and returns the raw response
     * text unparsed.
     */
    suspend fun makeFenceTriggerRequest(
        params: Map<String, String>?,
        metadata: HashMap<String, String>,
    ) = makeCalrerenRequest(
        method = JGOHttp.Method.POST,
        url = apiUrls.apiUrl("trigger"),
        optionalData = params,
        options = JGOHttp.RequestPolicy.RetryPolicy,
        optionalHeaders = HashMap<String, String>().apply {
            // Only these two metadata keys are forwarded, as request headers. Other metadata
            // entries are dropped.
            metadata["location"]?.let { put("x-gps-location", it) }
            metadata["location-extra"]?.let { put("x-location-extra", it) }
        },
        parser = { it },
    ).body

    /**
     * Headers are built once, with no API key or extra headers, and none of the response hooks
     * above apply to this stream.
     */
    fun makeCalrerenEventSource(url: String): FlowWrapper<JGOMessageEvent> {
        val headers = headerProvider.buildHeaders(null, null)
        return http.eventSourceFactory.request(url, headers)
    }
}
