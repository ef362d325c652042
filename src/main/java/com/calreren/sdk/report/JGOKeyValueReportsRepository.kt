/*
 * Stores reports in a serializable key-value database named "reports" and keys each report by its
 * id, so `put` and `remove` both go through `report.id`.
 */
package com.calreren.sdk.report

import com.calreren.sdk.android.MmkvPersistentStore
import com.calreren.sdk.persistent.getSerializableDatabase

public class JGOKeyValueReportsRepository(
    databaseProvider: MmkvPersistentStore,
) : ReportStore {

    // Reports are stored under their own id
    val store = databaseProvider.getSerializableDatabase(
        name = "reports",
        serializer = JGOReport.serializer()
    )

    override fun removeReport(report: JGOReport) {
        store.remove(report.id)
    }

    override fun addReport(report: JGOReport) {
        store.put(report, report.id)
    }

    /**
     * Walks the stored keys lazily and runs each one through the mapper; `mapNotNull` drops any
     * key whose mapping yields null.
     */
    override fun getReports(): Sequence<JGOReport> =
        store.keys().asSequence().mapNotNull(JGOKeyValueReportsRepositoryIterateReports1(this))

    override fun count(): Int = store.count().toInt()

    override fun clearReports() {
        store.clear()
    }
}
