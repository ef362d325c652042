/*
 * Wires an SDK into an Android application and exposes a host-facing API over a shared service
 * container. Construction either takes a ready SdkDelegate or builds one from a JGOApp and
 * AppServices, and then the init block registers lifecycle hooks and publishes the delegate
 * statically. Public methods read through the `singletons` container for settings, variables,
 * reports and property data. Firebase callbacks are forwarded to the delegate's notification
 * signals, and data requests are published as events to subscribed observers.
 */
package com.calreren.sdk

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.JGOApp
import com.google.firebase.messaging.RemoteMessage
import com.calreren.sdk.android.ui.JGOMainActivity
import com.calreren.sdk.android.ui.JGOMainActivityComponent
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.infra.AppServices
import com.calreren.sdk.infra.AppServices2
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.infra.SdkDelegate
import com.calreren.sdk.persistent.JGOSettingKey
import com.calreren.sdk.persistent.PropertyValue
import com.calreren.sdk.persistent.SettingsRepository
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.Observer

class JGOSDKDelegate(
    val androidComponent: SdkDelegate,
    private val app: Application,
) {
    /**
     * Host-facing entry point that builds a JGOApp from the active property, its switchable
     * alternatives and the media flag, then delegates to the JGOApp constructor.
     */
    @JvmOverloads
    public constructor(
        context: Application,
        property: JGOProperty,
        switchableProperties: List<JGOProperty> = listOf(),
        downloadableMedia: Boolean = false,
        errorObserver: Observer<JGOLogger.ReportedError>? = null,
        breadcrumbObserver: Observer<JGOLogger.Breadcrumb>? = null,
        sdkConfig: SdkConfig? = null,
        debugMode: Boolean = true,
    ) : this(context, JGOApp(property, switchableProperties, downloadableMedia), errorObserver, breadcrumbObserver, sdkConfig, debugMode)

    /**
     * Builds the SdkDelegate from the application, the JGOApp, the observers and debug mode before
     * the primary constructor and init block run.
     */
    constructor(
        context: Application,
        app: JGOApp,
        errorObserver: Observer<JGOLogger.ReportedError>? = null,
        breadcrumbObserver: Observer<JGOLogger.Breadcrumb>? = null,
        sdkConfig: SdkConfig? = null,
        debugMode: Boolean = true,
    ) : this(createSdkDelegate(context, app, errorObserver, breadcrumbObserver, debugMode), context)

    /**
     * Re-read from the delegate on every access instead of being cached in a field.
     */
    val singletons: AppServices2 get() = androidComponent.sdkContext

    /**
     * Registration happens once, at construction, against the Application passed in.
     */
    init {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                androidComponent.sdkContext.logger.debug(APP_TAG) { "onActivityCreated($activity)" }
                // Only JGOMainActivity gets a delegate injected, and each creation (including
                // after a configuration change) gets a freshly built component bound to the shared
                // app view model.
                if (activity is JGOMainActivity) {
                    activity.delegate = JGOMainActivityComponent(androidComponent, androidComponent.sdkContext.appViewModel, activity, false).delegate
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                androidComponent.sdkContext.logger.debug(APP_TAG) { "onActivityDestroyed($activity)" }
            }

            override fun onActivityPaused(activity: Activity) {
                androidComponent.sdkContext.logger.debug(APP_TAG) { "onActivityPaused($activity)" }
            }

            override fun onActivityResumed(activity: Activity) {
                androidComponent.sdkContext.logger.debug(APP_TAG) { "onActivityResumed($activity)" }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                androidComponent.sdkContext.logger.debug(APP_TAG) { "onActivitySaveInstanceState($activity)" }
            }

            override fun onActivityStarted(activity: Activity) {
                androidComponent.sdkContext.logger.debug(APP_TAG) { "onActivityStarted($activity)" }
            }

            override fun onActivityStopped(activity: Activity) {
                androidComponent.sdkContext.logger.debug(APP_TAG) { "onActivityStopped($activity)" }
            }
        })

        app.registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onConfigurationChanged(newConfig: Configuration) {
                androidComponent.sdkContext.logger.debug(APP_TAG) { "onConfigurationChanged()" }
            }

            override fun onLowMemory() {
                androidComponent.sdkContext.logger.debug(APP_TAG) { "onLowMemory()" }
            }

            override fun onTrimMemory(level: Int) {
                androidComponent.sdkContext.logger.debug(APP_TAG) { "onTrimMemory($level)" }
            }
        })

        // The static instance is assigned before onAppCreated() runs, so code reached from that
        // call can already read SdkDelegate.instance.
        SdkDelegate.instance = androidComponent
        singletons.lifecycle.onAppCreated()
    }

    fun addObserver(observer: Observer<JGOSDKEvent>) {
        val dispatcher = singletons.eventDispatcher
        // Subscribing holds the dispatcher's monitor, so it is serialized with any other code that
        // locks the same dispatcher object.
        synchronized(dispatcher) {
            dispatcher.eventQueue.subscribe(observer)
        }
    }

    fun logReport(reportTypeName: String, description: String, optionalData: HashMap<String, String>) {
        // Enum valueOf matches the constant name exactly and case-sensitively, and throws
        // IllegalArgumentException for an unknown name such as a lowercase spelling.
        singletons.reports.reportInfoWithEntries(JGOReportEventType.valueOf(reportTypeName), description, optionalData)
    }

    fun getExtraData(): String? {
        return singletons.primaryStore.settings.getSetting(JGOSettingKey.EXTRA_DATA)
    }

    fun setExtraData(map: Map<String, Any?>?) {
        // A null map is a no-op that leaves any previously stored extra data in place.
        map ?: return
        val store = singletons.primaryStore
        val json = singletons.jsonSerialization.toJsonString(map)
        // The whole map is stored as one JSON string under EXTRA_DATA, and getExtraData() returns
        // that string unparsed.
        store.settings.putSettings(mapOf(
            JGOSettingKey.EXTRA_DATA to
            PropertyValue.StringValue(
                value = json
            )
        ))
    }

    fun getPlayerId(): String? {
        val value = singletons.variableRepository
            .findVariable(VariableKey.envVariable("patronId"))
            ?.evaluateDefault()
        // Both a missing variable and a non-String value, such as a number, come back as null.
        return if (value is String) value else null
    }

    @Suppress("unused")
    fun startCalreren(ctx: Context){
        ctx.startActivity(getStartIntent())
    }

    fun getStartIntent(): Intent {
        return Intent(app, JGOMainActivity::class.java).apply {
            // CLEAR_TOP brings an existing JGOMainActivity in the task to the front and closes the
            // activities above it.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // NEW_TASK is needed because the intent may be started from a non-Activity context,
            // such as the Application held here.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun getActiveProperty(): JGOProperty {
        return singletons.propertyManager.activeProperty
    }

    fun onNewTokenFirebase(token: String) {
        androidComponent.notificationEvents.tokenSignals.publish(token)
    }

    fun onMessageReceivedFirebase(remoteMessage: RemoteMessage) {
        androidComponent.notificationEvents.messageSignals.publish(remoteMessage)
    }

    fun onDeletedMessagesFirebase() {
        // Deleted-message notifications carry no payload, so Unit is published only as a signal.
        androidComponent.notificationEvents.unitSignals.publish(Unit)
    }

    fun getUnreadMessageCount(): Int {
        return singletons.variableMonitor.unreadMessageCount()
    }

    fun getUnreadOffersCount(): Int {
        return singletons.variableMonitor.unreadOffersCount()
    }

    fun getCalrerenData(dataType: JGOSDKDataType) {
        val dispatcher = singletons.eventDispatcher
        // The data type's JSON name selects the script, and the result reaches every observer
        // added through addObserver as a "jgo_get_data" event.
        val event = dispatcher.sink.buildDataScript(dataType.jsonName)
        dispatcher.eventQueue.publish(JGOSDKEvent("jgo_get_data", event))
    }

    companion object {
        private const val APP_TAG = "JGOApplication"

        // One service container is shared by the singletons and the Android component.
        private fun createSdkDelegate(
            context:  Application,
            app: JGOApp,
            errorObserver: Observer<JGOLogger.ReportedError>? = null,
            breadcrumbObserver: Observer<JGOLogger.Breadcrumb>? = null,
            debugMode: Boolean
        ): SdkDelegate {
            // The same AppServices instance is passed both wrapped inside AppServices2 and as
            // `config`.
            val singletons = AppServices(
                context,
                errorObserver,
                breadcrumbObserver
            )
            return SdkDelegate(
                sdkContext = AppServices2(singletons, app),
                app = context,
                config = singletons,
                debugMode = debugMode
            )
        }
    }
}
