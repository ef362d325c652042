/*
 * Turns logged errors into Bugsnag notifications, building a fresh callback for each error that
 * carries the mapped severity and the app metadata.
 */
package com.calreren.app

import com.bugsnag.android.Severity
import com.bugsnag.android.Client
import com.calreren.sdk.infra.JGOLogger.ReportedError
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.util.Observer

class BugsnagErrorObserver(
    private val client: Client,
    private val property: JGOProperty,
    private val application: JGOApplication,
) : Observer<ReportedError> {
    override fun observe(data: ReportedError) = data.run {
        // Each severity moves one level down, so FATAL is reported as ERROR and DEBUG as INFO.
        // CONTENT returns from run before any callback is built or notify is called, so nothing
        // reaches Bugsnag.
        val callback = BugsnagErrorCallback(
            severity = when (severity) {
                ReportedError.Severity.FATAL -> Severity.ERROR
                ReportedError.Severity.ERROR -> Severity.WARNING
                ReportedError.Severity.DEBUG -> Severity.INFO
                // Ignore content errors.
                ReportedError.Severity.CONTENT -> return@run
            },
            prop = property,
            app = application,
        )
        client.notify(throwable, callback)
    }
}
