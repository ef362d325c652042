package com.calreren.app

import android.content.pm.PackageManager
import com.bugsnag.android.l_2
import com.bugsnag.android.n_2
import com.bugsnag.android.u_2
import com.bugsnag.android.v_2
import com.calreren.BuildConfig
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.util.Observer
import app.JGOApp
import util.ManifestConfigReader

class JGOApplication : com.calreren.sdk.android.JGOApplication() {
    override fun onCreate() {
        super.onCreate()

        val prop = JGOProperty("cher", BuildConfig.PROP_CONFIG)

        val onError: Observer<JGOLogger.ReportedError>?
        val onBreadcrumb: Observer<JGOLogger.Breadcrumb>?
        when {
            // Test properties run without observers, so an init failure is rethrown but never
            // reported.
            prop.propertyCode.rawValue == "test" -> {
                // No observers for testing properties
                onError = null
                onBreadcrumb = null
            }

            else -> {
                // Use Bugsnag for reporting errors from all other properties
                // Read the Bugsnag configuration from the manifest meta-data, then start the client once
                val config: v_2 = try {
                    // Any failure reading the manifest meta-data aborts startup with
                    // IllegalStateException rather than running without error reporting.
                    val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    ManifestConfigReader.readConfig(appInfo.metaData)
                } catch (e: Exception) {
                    throw IllegalStateException("Bugsnag is unable to read config from manifest.", e)
                }
                (config.b as u_2).l.c = false
                config.d(setOf("com.calreren"))
                // Only the first start creates the client; later calls log a warning and keep the
                // existing one.
                synchronized(l_2.a) {
                    val client = l_2.b
                    if (client == null) {
                        l_2.b = n_2(this, config)
                    } else {
                        client.o.n("Multiple Bugsnag.start calls detected. Ignoring.")
                    }
                }
                // The block above guarantees a client is set by this point.
                val bugsnag: n_2 = l_2.b
                onError = BugsnagErrorObserver(bugsnag, prop, this)
                onBreadcrumb = BugsnagBreadcrumbObserver(bugsnag)
            }
        }

        // Init failures are reported as FATAL first, then rethrown so startup still crashes.
        try {
            init(
                app = JGOApp(
                    property = prop,
                    switchableProperties = listOf(),
                    false,
                ),
                errorObserver = onError,
                breadcrumbObserver = onBreadcrumb,
                null,
                false,
            )
        } catch (t: Throwable) {
            onError?.observe(
                JGOLogger.ReportedError(
                    severity = JGOLogger.ReportedError.Severity.FATAL,
                    throwable = t,
                )
            )
            throw t
        }
    }

    companion object { const val DEFAULT_FLAG = 0 }
}
