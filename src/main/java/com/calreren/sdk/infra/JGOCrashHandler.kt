/*
 * Installed as a thread's uncaught-exception handler, it logs the throwable as fatal, sends stop
 * and crash reports, saves tracked geofences, clears beacon data and flushes the primary store
 * before handing the exception on to the previous handler. The order matters: all recording and
 * saving happens first, because delegation may end the process.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.report.JGOReportEventType
import java.io.PrintWriter
import java.io.StringWriter

class JGOCrashHandler(
    private val owner: SdkDelegate,
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        val sdkContext = owner.sdkContext
        val logger = sdkContext.logger
        logger.report(JGOLogger.ReportedError.Severity.FATAL, ex)

        val reports = sdkContext.reports
        reports.reportError(
            JGOReportEventType.APP_STOP,
            description = "exit application (crash) > ${ex.message}"
        )

        // The stack trace is flattened to one line, with CRLF, LF, tab and backslash each becoming
        // a space. For example, "A\n\tat B" becomes "A  at B".
        reports.reportError(
            JGOReportEventType.APP_CRASH,
            StringWriter()
                .also { ex.printStackTrace(PrintWriter(it)) }
                .toString()
                .replace("\r\n", " ")
                .replace("\n", " ")
                .replace("\t", " ")
                .replace("\\", " ")
        )

        // persist the geofences currently being tracked for the active property
        val persistentLoader = sdkContext.persistentStoreLoader
        val geofences = persistentLoader.geofences
        with(geofences) {
            // Fences are saved under whichever property is active at the moment of the crash.
            val propertyCode = propertyManager.activePropertyCode
            fenceDatabase.saveFences(propertyCode, fences)
        }

        // beacon data is not kept across a crash
        persistentLoader.beaconRepository.clear()

        // Flushing here, before delegation, keeps pending writes from being lost if the default
        // handler ends the process.
        sdkContext.primaryStore.saveAll()
        // Delegation is skipped only when there is no previous handler.
        defaultHandler?.uncaughtException(thread, ex)
    }
}
