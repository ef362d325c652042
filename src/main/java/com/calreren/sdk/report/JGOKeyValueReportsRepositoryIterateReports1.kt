/*
 * Maps a key to whatever report the repository's store reads for it, possibly null.
 */
package com.calreren.sdk.report

internal class JGOKeyValueReportsRepositoryIterateReports1(
    private val repository: JGOKeyValueReportsRepository,
) : (String) -> JGOReport? {
    override fun invoke(key: String): JGOReport? = repository.store.read(key)
}
