/*
 * Wraps store loads and saves so that store failures do not propagate to callers. A store
 * IOException is only logged. Any other throwable is also reported at ERROR severity. A failed
 * load yields null.
 */
@file:JvmName("JGOPersistentStoreKt")

package com.calreren.sdk.persistent

import com.calreren.sdk.infra.JGOLogger
import property.PropertyCode
import java.io.Serializable

@Suppress("UNCHECKED_CAST")
internal fun <T> tryLoad(
    store: JGOPersistentStore,
    propertyCode: PropertyCode,
    filename: String,
    logger: JGOLogger
): T? {
    return try {
        // A null result means either nothing was stored or the load failed, and callers cannot
        // tell which.
        store.load(propertyCode, filename) as T?
    } catch (e: JGOPersistentStore.IOException) {
        logger.error("JGOPersistentStore") { "Couldn't load '$filename', error: ${e.message}" }
        null
    } catch (e: Throwable) {
        logger.report(
            severity = JGOLogger.ReportedError.Severity.ERROR,
            error = e
        )
        logger.error("JGOPersistentStore") { "Couldn't load '$filename', error: ${e.message}" }
        null
    }
}

@Suppress("UNCHECKED_CAST")
internal fun trySave(
    store: JGOPersistentStore,
    propertyCode: PropertyCode,
    filename: String,
    map: Map<String, *>?,
    logger: JGOLogger
) {
    try {
        // A null map fails at !! and is handled by the generic branch, so it is reported, not just
        // warned.
        store.save(propertyCode, filename, map!! as Map<String, Serializable>)
    } catch (e: JGOPersistentStore.IOException) {
        logger.warn("JGOPersistentStore", e) { "Couldn't save '$filename'" }
    } catch (e: Throwable) {
        logger.report(
            severity = JGOLogger.ReportedError.Severity.ERROR,
            error = e
        )
    }
}
