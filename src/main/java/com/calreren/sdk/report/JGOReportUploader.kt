/*
 * Turns each report emitted by the reports observable into a flat string map of device, session,
 * location, geofence and permission details, stores it as JSON in the report store, and then tries
 * an upload. Uploads are paced to at most 25 attempts per rolling 30 seconds. Each upload takes
 * one batch of stored reports that share an API key and session key and sends it in the
 * background, while uploadMutex skips new uploads until the current one finishes. A successful
 * response deletes the batch from the store, and a network error with more than 800 stored reports
 * drops that batch's reports older than one day. Lifecycle callbacks add start and stop reports
 * and start uploads.
 */
package com.calreren.sdk.report

import com.calreren.sdk.infra.AppCycleAdapter
import com.calreren.sdk.infra.AppCycleObservable
import com.calreren.sdk.infra.AvailabilityChecker
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.infra.toTimestamp
import com.calreren.sdk.infra.JGOAppPermission
import com.calreren.sdk.infra.JGOAppPermissions
import com.calreren.sdk.infra.JGOUuid
import com.calreren.sdk.infra.JGOLocale
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.LoadingState
import com.calreren.sdk.infra.PhoneNumberFormatter
import com.calreren.sdk.infra.DeviceInfoProvider2
import com.calreren.sdk.location.fences.JGOFence
import com.calreren.sdk.location.fences.JGOGeofences
import com.calreren.sdk.network.JGONetworkError
import com.calreren.sdk.network.JGONetworkQueue
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.DispatcherProvider
import com.calreren.sdk.util.observe2
import com.calreren.sdk.util.observeEvent
import com.calreren.sdk.util.withLock
import kotlinx.coroutines.sync.Mutex
import java.util.UUID
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.seconds

/**
 * Registers itself for lifecycle events and subscribes to new reports in init, so it starts
 * working as soon as it is constructed.
 */
class JGOReportUploader(
    private val logger: JGOLogger,
    private val platform: DeviceInfoProvider2,
    private val reports: JGOReports,
    private val networkQueue: JGONetworkQueue,
    lifecycleEvents: AppCycleObservable,
    private val propertyManager: JGOPropertyManager,
    private val reportRepository: ReportStore,
    private val interactionState: LoadingState,
    settings: SettingsRepository,
    contentSettings: SettingsRepository,
    deviceSettings: SettingsRepository,
    private val timeSource: Clock,
    private val uuid: JGOUuid,
    private val geofences: JGOGeofences,
    private val json: JGOJsonSerialization,
    private val executor: JGOExecutor,
    private val localization: PhoneNumberFormatter,
    private val threads: DispatcherProvider,
    private val systemSettings: AvailabilityChecker,
    private val appPermissions: JGOAppPermissions,
) : AppCycleAdapter() {
    private val settings: SettingsRepository = settings
    private val contentSettings: SettingsRepository = contentSettings
    private val deviceSettings: SettingsRepository = deviceSettings
    /**
     * Makes sure APP_START is reported once per start, until onViewStopped resets it.
     */
    private var appStarted = false
    private val mutex = threads.lifecycle
    private val pacer = Pacer()
    /**
     * Used only through tryLock and unlock, never suspended on, so a second upload is skipped
     * rather than queued.
     */
    private val uploadMutex = Mutex()

    init {
        lifecycleEvents.observeEvent(this)
        reports.reportObservable.observe2 { params ->
            val localizationLocale = JGOLocale.ENGLISH_US
            val reportData: MutableMap<String, String?> = HashMap()
            // Formats in UTC with an en-US locale, so the timestamp text does not depend on the
            // device's settings.
            reportData["time"] = localization.formatDate(
                timeSource.toTimestamp(),
                "Y-m-d H:i:s.v O",
                "UTC",
                localizationLocale,
            )
            reportData["level"] = if (params.level == JGOReports.Level.ERROR) {
                "ERROR"
            } else {
                "INFO"
            }

            val event = params.event
            reportData["event"] = event.toString()

            // A missing or blank override app id is sent as "-1".
            val appId = contentSettings.getOverrideAppId()?.toString()?.takeIf { it.isNotBlank() } ?: "-1"
            reportData["app_id"] = appId

            val appVersion = platform.appVersion
            reportData["app_version"] = appVersion
            reportData["push_token"] = deviceSettings.pushToken
            reportData["platform"] = platform.targetPlatform.value
            reportData["device_info"] = platform.deviceInfo
            reportData["device_token"] = uuid.getShortUuid()

            // Takes the last supported region; the locale key is left out when the list is empty.
            val appLocale = localization.getSupportedRegions().lastOrNull()
            if (appLocale != null) {
                reportData["locale"] = appLocale.languageTag()
            }
            reportData["x-calreren-patron-id"] = settings.getServerPatronId()
            // Sends only the last six characters of the session key, or an empty string when there
            // is none.
            reportData["session_key"] = settings.sessionKey?.takeLast(6) ?: ""

            val sceneTarget = params.sceneData
            reportData["scene"] = sceneTarget?.sceneId?.value ?: "-1"
            sceneTarget?.contentId?.let {
                reportData["contentId"] = it.id
            }

            // Adds the stored last location only if the caller did not supply its own "location"
            // entry; location-extra is added only together with valid coordinates.
            if (params.optionalEntries?.containsKey("location") != true) {
                deviceSettings.getLastLocation()?.let {
                    val coordinates = it.coordinatesIfValid()
                    if (!coordinates.isNullOrEmpty()) {
                        reportData["location"] = coordinates
                        val locationExtra = it.locationExtraIfValid()
                        if (!locationExtra.isNullOrEmpty()) {
                            reportData["location-extra"] = locationExtra
                        }
                    }
                }
            }

            reportData["in_fences"] = geofences.getInsideFenceIds().joinToString(separator = ",")
            // For app version 3.2 and a debug event, the result is "[a,3.2,debug] " followed by
            // the description.
            reportData["description"] = StringBuilder().apply {
                append("[a,")
                append(appVersion)
                if (event.isDebugEvent) {
                    append(",debug")
                }
                append("] ")
                append(params.description)
            }.toString()

            // Caller entries are added after the built fields, so they replace keys such as level
            // or description; bt_status and the provider maps below are written later and win over
            // them.
            params.optionalEntries?.let {
                reportData.putAll(it)
            }

            reportData["bt_status"] = if (systemSettings.availabilityState.value &&
                appPermissions.getAccessLevel(JGOAppPermission.BLUETOOTH).includesForegroundAccess
            ) {
                "on"
            } else {
                "off"
            }

            // Each registered provider adds its own map, and it overwrites any keys that are
            // already set.
            for (item in reports.reports) {
                reportData.putAll(item())
            }

            // Counts fences by type and produces, for example, "circles=2;polys=1".
            reportData["fences_summary"] = buildString {
                var circles = 0
                var polys = 0
                var beacons = 0
                geofences.fences.forEach {
                    when (it.value.type) {
                        JGOFence.FENCE_TYPE_CIRCLE -> circles++
                        JGOFence.FENCE_TYPE_POLYGON -> polys++
                        JGOFence.FENCE_TYPE_BEACON -> beacons++
                    }
                }
                append("circles=$circles;")
                append("polys=$polys")
            }

            // Stores the full session key and the active property's API key with the report;
            // takeBatch later groups reports by these two keys.
            reportRepository.addReport(
                JGOReport(
                    UUID.randomUUID().toString(),
                    propertyManager.activeProperty.apiKey,
                    settings.sessionKey,
                    JGOJsonSerialization.toJsonString(reportData),
                    timeSource.currentTimeMillis(),
                ),
            )
            maybeUpload()
        }
    }

    /**
     * Holds the send times within the current 30-second window, guarded by the lifecycle lock.
     */
    private inner class Pacer {
        val mutex = threads.lifecycle
        val sendTimes = mutableListOf<Long>()
    }

    /**
     * Uses a sliding window: with 25 send times in the last 30 seconds the call does nothing until
     * the oldest one ages out. A time slot is used up even when uploadReports then finds nothing
     * to send or is skipped because an upload is already running.
     */
    fun maybeUpload() {
        var doUpload = false
        pacer.mutex.withLock {
            // enforces 25 requests per 30 seconds
            val now = timeSource.currentTimeMillis()
            val windowStart = now - 30.seconds.inWholeMilliseconds
            val sendTimes = pacer.sendTimes
            sendTimes.removeAll { it < windowStart }
            doUpload = sendTimes.count() < 25
            if (doUpload) {
                sendTimes.add(now)
            }
        }

        if (doUpload) {
            uploadReports()
        }
    }

    private fun uploadReports(): Unit = mutex.withLock {
        // If another upload still holds the lock, this call returns at once and the stored reports
        // wait for the next trigger.
        if (uploadMutex.tryLock()) {
            val batch = takeBatch()
            if (batch.isEmpty()) {
                // The lock has to be released here, because the finally block below covers only
                // the launched coroutine.
                uploadMutex.unlock()
                return
            }
            val request = buildRequestData(batch)
            // Every report in the batch has the same API key, so the last one stands for all of
            // them; a null key is only logged, and the request is still made.
            val apiKey = batch.lastOrNull()?.apiKey
            if (apiKey == null) {
                logger.debug("JGOReportUploader", null) {
                    "uploadReports: null session key"
                }
            }

            executor.launchInBackground {
                try {
                    val response = networkQueue.makeReportRequest(
                        data = request,
                        apiKey = apiKey,
                    )

                    // A null or unsuccessful response leaves the batch in the store, so it is sent
                    // again on a later attempt.
                    if (response?.success == true) {
                        mutex.withLock {
                            batch.forEach { report ->
                                reportRepository.removeReport(report)
                            }
                        }

                        // Keeps draining the store only while interactionState.paused is true.
                        val isLoading = interactionState.paused
                        if (!isLoading) {
                            return@launchInBackground
                        }
                        maybeUpload()
                    }
                } catch (_: JGONetworkError) {
                    // Drops reports only when more than 800 are stored, and only those in the
                    // failed batch older than reportMaxAge; for example, a report from 25 hours
                    // ago is removed and one from 2 hours ago is kept.
                    @Suppress("MagicNumber")
                    if (reportRepository.count() > 800) {
                        mutex.withLock {
                            // too many items in the queue - lets shed some load
                            batch.forEach { report ->
                                val tooOld =
                                    report.timeStamp < timeSource.currentTimeMillis() - reportMaxAge.inWholeMilliseconds
                                if (tooOld) {
                                    reportRepository.removeReport(report)
                                }
                            }
                        }
                    }
                } finally {
                    // Releases the upload slot on success, on a network error or on any other
                    // exception.
                    uploadMutex.unlock()
                }
            }
        }
    }

    /**
     * Takes a chunk of reports from the data store
     * We take up to [BATCH_SIZE] reports or until we hit a report with a different API key or session key
     */
    private fun takeBatch(): ArrayList<JGOReport> = mutex.withLock {
        // Walks the store in its own order and stops at the first report with a different key
        // pair, or after 32 reports; keys A, A, B give a batch of two. Null keys count as equal to
        // each other.
        val batch = ArrayList<JGOReport>()
        var apiKey: String? = null
        var sessionKey: String? = null
        for (report in reportRepository.getReports()) {
            if (batch.isEmpty()) {
                apiKey = report.apiKey
                sessionKey = report.sessionKey
            } else if (batch.count() >= BATCH_SIZE ||
                apiKey != report.apiKey ||
                sessionKey != report.sessionKey
            ) {
                break
            }
            batch.add(report)
        }
        batch
    }

    /**
     * Joins reports that are already serialized into a JSON array, such as "[{...},{...}]",
     * without parsing them again.
     */
    private fun buildRequestData(batch: ArrayList<JGOReport>): HashMap<String, String> {
        val data = HashMap<String, String>()
        val builder = StringBuilder()
        builder.append("[")
        batch.forEachIndexed { index, item ->
            if (index > 0) {
                builder.append(",")
            }
            builder.append(item.report)
        }
        builder.append("]")
        data["reports"] = builder.toString()
        // The session key of the first report applies to the whole batch, and it is left out when
        // it is null.
        batch.firstOrNull()?.sessionKey?.let {
            data["dataSessionKey"] = it
        }
        return data
    }

    override fun onViewResumed() {
        if (!appStarted) {
            appStarted = true
            reports.reportInfo(JGOReportEventType.APP_START, "start application")
        }
    }

    /**
     * Adds the stop report and then uploads straight away, bypassing the pacer.
     */
    override fun onViewStopped() {
        appStarted = false
        reports.reportInfo(JGOReportEventType.APP_STOP, "stop application")
        uploadReports()
    }

    override fun onAllViewsStopped() {
        // Clears the current scene once no views are left.
        reports.onSceneViewed(null)
    }

    override fun onClearAppData() {
        // Removes every queued report, including any that have not been sent yet.
        reportRepository.clearReports()
    }

    override fun onContentResumed() {
        // Goes through the pacer, so quick repeated resumes cannot go over the rate limit.
        maybeUpload()
    }

    companion object {
        /**
         * The largest number of reports sent in one request.
         */
        private const val BATCH_SIZE = 32
        /**
         * On a network error with a full store, reports older than this are dropped.
         */
        private val reportMaxAge = 1.days
    }
}
