/*
 * Records each launch uri and turns it into navigation. onLaunchUri writes the link's decoded
 * "data" JSON, its filtered query parameters and its fragment into four transient instance
 * variables. It saves navigation from a "notification" uri into the persistent store, and keeps
 * the query parameters of other uris in uriSchemeParams. Once content has started, it enqueues a
 * root-scene replacement, first from uriSchemeParams and otherwise from the saved push navigation.
 * getNavToSceneParams adds a marker key so the same parameters navigate only once. Logout clears
 * both the parameters and the variables.
 */
package com.calreren.sdk.infra

import app.JGOApp
import com.calreren.sdk.actiondata.JGOADReplaceRootScene
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.box.params.SceneData
import com.calreren.sdk.inspector.StringCallback
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.PersistentAppState
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.util.UrlUtils
import com.calreren.sdk.util.observe2
import app.expression.JGOUriParamFilter
import com.calreren.sdk.monitor.setValue

class JGOLaunchUriHandler(
    private val logger: JGOLogger,
    private val actionQueue: JGOActionQueue,
    persistentStore: SettingsRepository,
    private val app: JGOApp,
    private val propertyManager: JGOPropertyManager,
    val sceneRoot: JGOSceneRoot,
    variableRepository: JGOVariableRepository,
    private val jsonSerialization: JGOJsonSerialization,
    private val config: LoadingState,
    private val inspector: StringCallback?,
    session: JGOSession
) {
    private val persistentStore = persistentStore

    /**
     * Each launch uri clears this map or swaps in a new one, and so do logout and reset. Besides
     * query parameters it can hold the "has_navto_sceneid" marker that getNavToSceneParams adds.
     */
    internal var uriSchemeParams: MutableMap<String, String> = HashMap()

    /**
     * The basic decoder throws IllegalArgumentException on input that is not Base64, and
     * saveDeepLink relies on that to fall back to the raw string.
     */
    private val codec = java.util.Base64.getDecoder()
    /**
     * Each of the four variables is set with transient = true and forceChangeNotification = true,
     * both here after a launch and on logout.
     */
    private val deepLinkVariable = variableRepository.createInstanceVariable(
        name = "deepLink",
        valueType = JGOVariableValueType.ObjectType,
        value = null,
    )
    private val deepLinkParamsVariable = variableRepository.createInstanceVariable(
        name = "deepLinkParams",
        valueType = JGOVariableValueType.ObjectType,
        value = null,
    )
    private val deepLinkFragmentVariable = variableRepository.createInstanceVariable(
        name = "deepLinkFragment",
        valueType = JGOVariableValueType.StringType,
        value = null,
    )
    private val deepLinkFragmentParamsVariable = variableRepository.createInstanceVariable(
        name = "deepLinkFragmentParams",
        valueType = JGOVariableValueType.ObjectType,
        value = null,
    )

    /**
     * Logout sets all four variables back to null and drops the parameters, so nothing from the
     * last link outlives the session.
     */
    init {
        session.logoutEvents.observe2 {
            uriSchemeParams.clear()
            deepLinkVariable.setValue(null, transient = true, forceChangeNotification = true)
            deepLinkParamsVariable.setValue(null, transient = true, forceChangeNotification = true)
            deepLinkFragmentVariable.setValue(null, transient = true, forceChangeNotification = true)
            deepLinkFragmentParamsVariable.setValue(null, transient = true, forceChangeNotification = true)
        }
    }

    /** Forgets the parameters of the last launch uri, as on logout; called on a full reset. */
    fun reset() {
        uriSchemeParams.clear()
    }

    /**
     * Returns true only when an action was enqueued. Because getNavToSceneParams marks the
     * parameters, a second call for the same link returns false.
     */
    internal fun replaceRootSceneFromUrl(): Boolean {
        val sceneData = getNavToSceneParams()
        if (sceneData != null) {
            val action = JGOADReplaceRootScene(
                causeType = JGOCauseType.CT_URL_SCHEME,
                sceneData = sceneData
            )
            actionQueue.enqueueAction(action)
            return true
        }
        return false
    }

    /**
     * Navigates when a saved scene exists and at least one of these holds: the saved keyword names
     * another property (case ignored), no scene is shown, or the shown scene's template or content
     * differs. For example, with saved scene S, content C and no keyword, while S/C is on screen,
     * nothing is enqueued. The saved values are not cleared here.
     */
    internal fun pushSceneIfChanged(): Boolean {
        val startScene = persistentStore.getPushNavtoSceneId()
        val startContent = persistentStore.getPushNavtoContentId()
        val appId = persistentStore.getPushNavtoSmsKeyword()

        val shouldNavigate = startScene != null &&
            (!(appId == null || appId.equals(propertyManager.activePropertyCode.rawValue, ignoreCase = true)) ||
                sceneRoot.currentScene == null ||
                startScene != sceneRoot.currentScene?.templateId || startContent != sceneRoot.currentScene?.contentId)

        if (shouldNavigate == true) {
            val action = JGOADReplaceRootScene(
                causeType = JGOCauseType.CT_PUSH,
                sceneData = createSceneData(startScene, startContent),
                propertyName = appId
            )
            actionQueue.enqueueAction(action)
        }
        return shouldNavigate
    }

    internal fun onLaunchUri(uri: JGOUri?) {
        logger.debug("JGOLaunchUriHandler") { "onLaunchUri($uri)" }
        logger.debug("JGOLaunchUriHandler") { "saveUriSchemeParams($uri)" }

        // The "data" parameter is kept unfiltered, while deepLinkParams gets the query without
        // JGOUriParamFilter's ignored keys.
        val deepLinkParam = uri?.query?.get("data")
        val queryParams = uri?.query?.let { queries ->
            queries.filterNot { (key, _) -> JGOUriParamFilter.ignoredKeys.contains(key) }
        }
        // Runs for a null uri too, which sets deepLink, deepLinkParams and deepLinkFragment to
        // null.
        saveDeepLink(deepLinkParam, uri?.fragment, queryParams)

        // The map is cleared before the scheme is checked, so a notification uri, or a uri without
        // parameters, leaves it empty along with any old marker.
        uriSchemeParams.clear()
        uri?.let {
            val queryParams = uri.query
            // Push navigation is saved only when both the scene id and the content id parse. The
            // keyword may be absent.
            if (!uri.scheme.isNullOrEmpty() && uri.scheme == "notification") {
                val sceneId = JGOSceneId.createOrNull(queryParams["sceneId"])
                val contentId = JGOContentId.fromStringOrNull(queryParams["contentId"])
                val smsKeyword = queryParams["smsKeyword"]
                if (sceneId != null && contentId != null) {
                    persistentStore.setPushNavigation(sceneId, contentId, smsKeyword)
                }
            } else {
                // The app's own scheme keeps its parameters even when there are none, while any
                // other scheme keeps them only when the query is non-empty.
                val isCasinoScheme = uri.scheme.equals(app.property.scheme, ignoreCase = true)
                if (isCasinoScheme) {
                    JGOLogger.logVerbose(logger, "JGOLaunchUriHandler") { "... Casino URI with params: ${uri.query}" }
                    uriSchemeParams = queryParams.toMutableMap()
                } else if (queryParams.isNotEmpty()) {
                    JGOLogger.logVerbose(logger, "JGOLaunchUriHandler") { "... Casino HTTP URI with params: ${uri.query}" }
                    uriSchemeParams = queryParams.toMutableMap()
                } else {
                    JGOLogger.logVerbose(logger, "JGOLaunchUriHandler") { "... No parameters found on deep link" }
                }
            }
        }

        // With the content on screen the link navigates now (a push link through its saved navigation);
        // otherwise starting the content does.
        if (config.contentStarted) {
            // Because of the short-circuit, the saved push navigation is checked only when the uri
            // parameters did not navigate. The result is ignored here.
            replaceRootSceneFromUrl() || pushSceneIfChanged()
        }

        // Opens the data inspector when the uri carries an "inspect" query parameter.
        uri?.query?.get("inspect")?.let { target ->
            target.takeIf { it.isNotBlank() }?.let { inspector?.accept(it) }
        }
    }

    private fun saveDeepLink(
        deepLinkParam: String?,
        fragment: String?,
        deepLinkParams: Map<String, String>?
    ) {
        // Base64 is decoded as UTF-8 when possible. Text that is not valid Base64, such as {"a":1}
        // with its braces, throws and is parsed as JSON as it is.
        val deepLinkJson = deepLinkParam?.let { string ->
            val decoded = try {
                codec.decode(string).toString(Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                string
            }
            jsonSerialization.parseJsonObject(decoded)
        }

        deepLinkVariable.setValue(deepLinkJson, transient = true, forceChangeNotification = true)
        deepLinkParamsVariable.setValue(
            deepLinkParams,
            transient = true,
            forceChangeNotification = true
        )
        // A blank fragment becomes null, and a missing "#" is added, so "a=1" becomes "#a=1".
        val normalizedFragment = fragment?.takeIf { it.isNotBlank() }?.let {
            if (it.startsWith("#")) {
                it
            } else {
                "#$it"
            }
        }
        deepLinkFragmentVariable.setValue(
            normalizedFragment,
            transient = true,
            forceChangeNotification = true
        )
        // "#!" is stripped before "#", so both "#!a=1&b=2" and "#a=1&b=2" reach parseQuery as
        // "a=1&b=2".
        deepLinkFragmentParamsVariable.setValue(
            UrlUtils.parseQuery(normalizedFragment?.removePrefix("#!")?.removePrefix("#")),
            transient = true,
            forceChangeNotification = true
        )
    }

    internal fun getNavToSceneParams(): SceneData? {
        var navSceneData: SceneData? = null
        // Despite its name, this is true only when the map is non-empty and lacks the marker. With
        // an empty map the chain yields null, and null == false is false.
        val navToSceneIdExists = uriSchemeParams?.takeIf { it.size > 0 }
            ?.containsKey("has_navto_sceneid") == false
        if (navToSceneIdExists && uriSchemeParams?.get("sceneId") != null) {
            val sceneId = uriSchemeParams!!["sceneId"]
            // Nothing is built when the requested sceneId string equals the current scene's
            // template id, and in that case no marker is added either.
            if (sceneId == null || !sceneId.equals(sceneRoot.currentScene?.templateId?.value)) {
                navSceneData = createSceneData(
                    sceneId = JGOSceneId.createOrNull(uriSchemeParams!!["sceneId"]),
                    contentId =
                    JGOContentId.fromStringOrNull(uriSchemeParams!!["contentId"])
                )
            }
        }
        // The marker stops later calls from returning data until onLaunchUri, logout or reset
        // replaces or clears the map.
        navSceneData?.let { uriSchemeParams?.put("has_navto_sceneid", "true") }
        return navSceneData
    }

    companion object
}

/**
 * The last two SceneData arguments are always null here.
 */
private fun createSceneData(sceneId: JGOSceneId?, contentId: JGOContentId?) = SceneData(sceneId, contentId, null, null)
