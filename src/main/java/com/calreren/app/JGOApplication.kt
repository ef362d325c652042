/*
 * Starts the app: builds the property and, unless its code is "test", starts Bugsnag and wraps the
 * client in error and breadcrumb observers. It then initialises the SDK with those observers,
 * which may be null. Bugsnag.start must run before getClient and before the observers are built. A
 * failure during init is reported as FATAL through the error observer when one exists, then
 * rethrown.
 */
package com.calreren.app

import android.content.pm.PackageManager
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Client
import com.bugsnag.android.Configuration
import com.calreren.BuildConfig
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.util.Observer
import app.JGOApp

class JGOApplication : com.calreren.sdk.android.JGOApplication() {
    override fun onCreate() {
        super.onCreate()

        val prop = JGOProperty("cher", BuildConfig.VALUES)

        val onError: Observer<JGOLogger.ReportedError>?
        val onBreadcrumb: Observer<JGOLogger.Breadcrumb>?
        when {
            prop.propertyCode.rawValue == "test" -> {
                // No observers for testing properties
                onError = null
                onBreadcrumb = null
            }

            else -> {
                // Use Bugsnag for reporting errors from all other properties
                // Read the Bugsnag configuration from the manifest meta-data, then start the client once
                val config: Configuration = try {
                    val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    Configuration.load(this)
                } catch (e: Exception) {
                    // A manifest configuration that cannot be read stops startup instead of
                    // running without reporting.
                    throw IllegalStateException("Bugsnag is unable to read config from manifest.", e)
                }
                // Bugsnag does not record uncaught exceptions on its own here; errors come through
                // the observers built below.
                config.enabledErrorTypes.unhandledExceptions = false
                // Stack frames under this package are marked as in-project in reports.
                config.projectPackages = setOf("com.calreren")
                Bugsnag.start(this, config)
                val bugsnag: Client = Bugsnag.getClient()
                onError = BugsnagErrorObserver(bugsnag, prop, this)
                onBreadcrumb = BugsnagBreadcrumbObserver(bugsnag)
            }
        }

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
            // Rethrowing keeps the init failure fatal after it has been reported.
            throw t
        }
    }

    companion object { const val DEFAULT_FLAG = 0 }
}
