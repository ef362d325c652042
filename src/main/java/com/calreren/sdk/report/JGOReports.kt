/*
 * Filters report events and publishes them as `ReportParams` to a buffering observable, which
 * subscribers reach through `reportObservable`. The convenience methods pick the level and the
 * scene, usually the top of the scene stack, and then funnel into `enqueueReport`. Location fixes
 * are turned into a single description line. Scene tracking keeps two pairs of state.
 * `onSceneViewed` owns `currentScene` and its start time and reports how long the previous scene
 * was viewed. Callers set `pendingScene` and its start time, and `endSceneView` reports that scene
 * and then clears both.
 */
package com.calreren.sdk.report

import com.calreren.sdk.box.params.SceneTarget
import com.calreren.sdk.infra.BoxRuntime
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.getTopItem
import com.calreren.sdk.location.JGOLocationFix
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.util.BufferingObservable
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.StringUtils
import com.calreren.sdk.util.Timestamp
import app.support.AppUtils
import kotlin.time.Duration
import kotlin.time.DurationUnit

class JGOReports(
    logger: JGOLogger,
    public val timeSource: Clock,
    private val settings: SettingsRepository,
    private val session: SettingsRepository,
    private val sceneStack: BoxRuntime,
    public val jsonSerialization: JGOJsonSerialization,
    threads: DispatcherProvider
) {

    /**
     * These two fields are always written together at the end of `onSceneViewed`, so the start
     * time belongs to the scene recorded beside it.
     */
    private var currentScene: SceneTarget? = null
    private var currentSceneStartTime: Timestamp? = null

    /**
     * Public so that callers can set it; `endSceneView` reads this pair, reports it and resets
     * both to null.
     */
    var pendingScene: SceneTarget? = null
    var pendingSceneStartTime: Timestamp? = null

    val reports = mutableListOf<() -> Map<String, String>>()

    /** Queue of enqueued reports */
    private val reportQueue = BufferingObservable<ReportParams>(threads.lifecycle)

    // region Properties
    public val reportObservable: BufferingObservable<ReportParams> = reportQueue
    // endregion

    // region Entry-point for reports
    fun enqueueReport(
        level: Level,
        event: JGOReportEventType,
        sceneData: SceneTarget?,
        description: String?,
        optionalEntries: Map<String, String>?
    ) {
        // Non-debug events always pass. Debug events pass only when debug is enabled in settings,
        // and `DEBUG_BEACON_INFO` is dropped even then.
        if (!event.isDebugEvent) {
            // non-debug reports are always enqueued
        } else {
            if (!settings.isDebugEnabled()) {
                return
            }

            if (event == JGOReportEventType.DEBUG_BEACON_INFO) {
                return
            }
        }

        val params = ReportParams(level, event, sceneData, description, optionalEntries)
        // `reportObservable` is this same instance, so whatever is published here reaches its
        // subscribers on the lifecycle dispatcher.
        reportQueue.publish(params)
    }

    // endregion

    // region Error handling
    fun reportError(type: JGOReportEventType, description: String?) {
        // Errors take the scene from the top of the scene stack, not from the caller.
        enqueueReport(errorLevel, type, sceneStack.getTopItem(), description, null)
    }

    fun reportWithEntries(
        type: JGOReportEventType,
        sceneData: SceneTarget?,
        description: String?,
        optionalEntries: HashMap<String, String>?
    ) {
        // Uses INFO level with the scene the caller supplies instead of the stack top.
        enqueueReport(infoLevel, type, sceneData, description, optionalEntries)
    }

    // endregion

    // region Generic info handling
    public fun reportInfo(
        type: JGOReportEventType,
        description: String?
    ) {
        enqueueReport(infoLevel, type, sceneStack.getTopItem(), description, null)
    }

    public fun reportInfoWithEntries(
        type: JGOReportEventType,
        description: String?,
        optionalEntries: Map<String, String>?
    ) {
        enqueueReport(infoLevel, type, sceneStack.getTopItem(), description, optionalEntries)
    }

    // endregion

    // region Location handling
    public fun reportLocation(newestFix: JGOLocationFix, isForeground: Boolean) {
        // The text is built as `[fg]` or `[bg]`, then `->`, then latitude and longitude each
        // formatted to 6 decimals, then the provider, then `,acc= ` followed by the accuracy.
        // After that come `,age= `, the fix timestamp and a constant `,isValid=true`.
        val description = buildString {
            append(if (isForeground) "[fg]" else "[bg]")
            append("->")
            append(StringUtils.formatFixedDecimals(newestFix.latitude, 6))
            append(',')
            append(StringUtils.formatFixedDecimals(newestFix.longitude, 6))
            append(',')
            append(newestFix.provider)
            append(",acc=")
            append(" ")
            append(newestFix.accuracy)
            append(",age= ")
            append(newestFix.timestamp)
            append(",isValid=true")
        }
        reportInfo(JGOReportEventType.LOCATION, description)
    }
    // endregion

    // region Scene tracking
    public fun onSceneViewed(newScene: SceneTarget?) {
        // The property is copied into a local so that the null checks below smart-cast it.
        val currentScene = this.currentScene

        // Equal scenes, including null followed by null, leave the start time untouched, so the
        // running duration keeps accumulating.
        if (newScene == currentScene) {
            return
        }

        // `isSameTarget` is checked in both directions, here and at the next check, so a match
        // either way counts as the same scene.
        if (newScene != null && currentScene?.isSameTarget(newScene) == true) {
            return
        }

        if (currentScene != null) {
            if (newScene != null && newScene.isSameTarget(currentScene)) {
                // the new scene is the same target as the current one
                return
            }
            // A view-time report for the outgoing scene is made only when the session has an
            // override app id. Otherwise the scene switches without any report.
            val overrideAppId = session.getOverrideAppId()
            if (overrideAppId != null) {
                val currentSceneStartTime = this.currentSceneStartTime
                // The time from the start to now, for example 3.25 secs. It is null when no start
                // time was recorded, and then neither the phrase nor the duration entry is added.
                val timeSinceStart =
                    currentSceneStartTime?.let { formatDuration(it.durationUntil(AppUtils.toTimestamp(timeSource))) }

                val timePhrase = if (timeSinceStart != null) {
                    " in $timeSinceStart secs"
                } else {
                    ""
                }

                // The scene is inserted through its string form, so the result reads like "view
                // <scene> in 3.25 secs".
                val description = "view $currentScene$timePhrase"

                val entries = HashMap<String, String>()
                if (timeSinceStart != null) {
                    entries["duration"] = timeSinceStart
                }

                reportWithEntries(JGOReportEventType.SCENE_VIEW_TIME, currentScene, description, entries)
            }
        }

        // A null scene is stored as well and still receives a start time, so the next non-null
        // scene is compared against null.
        this.currentScene = newScene
        currentSceneStartTime = AppUtils.toTimestamp(timeSource)
    }

    public fun endSceneView() {
        // With no pending scene nothing is reported, but both fields are still cleared below.
        pendingScene?.let { scene ->
            var description = "view $scene"

            val entries = HashMap<String, String>()
            // Without a start time the report has no duration entry, and the description stays
            // "view <scene>".
            pendingSceneStartTime?.let { pendingSceneStartTime ->
                val timeSinceStart =
                    formatDuration(pendingSceneStartTime.durationUntil(AppUtils.toTimestamp(timeSource)))

                entries["duration"] = timeSinceStart
                description = "$description in $timeSinceStart secs"
            }

            reportWithEntries(JGOReportEventType.SCENE_VIEW_TIME, scene, description, entries)
        }

        // Clearing happens unconditionally, so each pending scene is reported at most once.
        pendingScene = null
        pendingSceneStartTime = null
    }
    // endregion

    // region Helpers
    enum class Level {
        INFO,
        ERROR
    }

    /**
     * One queued report event, as it is published to `reportObservable`.
     */
    public data class ReportParams(
        val level: Level,
        val event: JGOReportEventType,
        val sceneData: SceneTarget?,
        val description: String?,
        val optionalEntries: Map<String, String>?
    )
    // endregion

    public companion object {
        private val infoLevel = Level.INFO
        private val errorLevel = Level.ERROR

        /** Formats a duration as seconds with two decimals. */
        fun formatDuration(duration: Duration): String {
            // The duration is converted to fractional seconds and then to Float before two-decimal
            // formatting; for example, 3,250 ms becomes 3.25.
            return StringUtils.formatFixedDecimals(duration.toDouble(DurationUnit.SECONDS).toFloat(), 2)
        }
    }
}
