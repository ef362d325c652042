package com.calreren.sdk.report

import com.calreren.sdk.android.PlatformPersistentStore
import com.calreren.sdk.persistent.getSerializableDatabase

/**
 * ReportStore backed by the "reports" serializable database, with each report keyed by its own id,
 * so reports sharing an id share one key.
 */
public class JGOKeyValueReportsRepository(
    databaseProvider: PlatformPersistentStore,
) : ReportStore {

    // Reports are stored under their own id
    private val store = getSerializableDatabase<JGOReport.ID, JGOReport>(
        provider = databaseProvider,
        name = "reports",
        serializer = JGOReport.serializer()
    )

    override fun removeReport(report: JGOReport) {
        store.a0(report.id)
    }

    override fun addReport(report: JGOReport) {
        store.B(report, report.id)
    }

    override fun iterateReports(): Sequence<JGOReport> =
        (store.L() as Iterable<*>).asSequence().map { it as JGOReport }

    override fun count(): Int = store.o().toInt()

    override fun clearReports() {
        store.l()
    }
}
