/*
 * Holds JGOReport items with add, remove, count and clear, exposing them as a Kotlin Sequence.
 */
package com.calreren.sdk.report;

import kotlin.sequences.Sequence;

public interface ReportStore {
    void addReport(JGOReport jgoReport);

    void removeReport(JGOReport jgoReport);

    Sequence<JGOReport> getReports();

    int count();

    void clearReports();
}
