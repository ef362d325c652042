package com.calreren.sdk.report;

import kotlin.sequences.g_2;

/**
 * count gives the number of stored reports without reading them through getReports.
 */
public interface ReportStore {
    void addReport(JGOReport jgoReport);

    void removeReport(JGOReport jgoReport);

    g_2 getReports();

    int count();

    void clearReports();
}
