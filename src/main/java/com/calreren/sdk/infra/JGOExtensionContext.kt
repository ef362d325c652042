/*
 * Groups the SDK's shared services into one value, so a single reference carries them all:
 * platform target, logging, app lifecycle, permissions, networking, persistence, reporting, UI
 * dialogs, time and parsing helpers. The class has no logic of its own. Each property is a val
 * that is set once at construction and never reassigned.
 */
package com.calreren.sdk.infra

import beacon.BeaconRepository
import com.calreren.sdk.box.JGOPlatformGlobals
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.box.SceneGlobals
import com.calreren.sdk.inspector.JGOAppInspector
import com.calreren.sdk.monitor.JGOVariableMonitor
import com.calreren.sdk.network.JGOFencesDownloader
import com.calreren.sdk.network.JGOHttp
import com.calreren.sdk.network.JGONetworkQueue
import com.calreren.sdk.network.JGONetworkHeaders
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.persistent.BeaconRegionStore
import com.calreren.sdk.persistent.LocationSettings
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.platform.JGOTargetPlatform
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.report.JGOAnalyticsEvents
import com.calreren.sdk.report.JGOReports
import com.calreren.sdk.ui.JGODialogs
import com.calreren.sdk.ui.tasks.JGOExecutor
import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.network.PreviewConfig

/**
 * Because this is a data class, equals, hashCode, toString and copy are built from every
 * constructor property. That means copy can swap a single service, such as timeSource, while
 * keeping the rest. Some property names do not echo their types: localization is a
 * PhoneNumberFormatter and globalSettings is a BeaconRegionStore.
 */
data class JGOExtensionContext(
    val target: JGOTargetPlatform,
    val logger: JGOLogger,
    val lifecycleEvents: AppCycleObservable,
    val variableRepository: JGOVariableRepository,
    val permissionPrompts: PermissionRequester,
    val appPermissions: JGOAppPermissions,
    val systemSettings: AvailabilityChecker,
    val interactionState: LoadingState,
    val networkQueue: JGONetworkQueue,
    val networkHeaders: JGONetworkHeaders,
    val http: JGOHttp,
    val session: JGOSession,
    val deviceSettings: SettingsRepository,
    val report: JGOReports,
    val propertyManager: JGOPropertyManager,
    val executor: JGOExecutor,
    val variableMonitor: JGOVariableMonitor,
    val json: JGOJsonSerialization,
    val beaconRepository: BeaconRepository,
    val sceneGlobals: SceneGlobals,
    val typeConverter: TypeConverter,
    val localization: PhoneNumberFormatter,
    val localeSettings: LocaleManager,
    val timeSource: Clock,
    val timeParser: IsoDateParser,
    val dialogs: JGODialogs,
    val fencesDownloader: JGOFencesDownloader,
    val globals: JGOPlatformGlobals,
    val analytics: JGOAnalyticsEvents,
    val inspector: JGOAppInspector,
    val preview: PreviewConfig,
    val globalSettings: BeaconRegionStore,
)
