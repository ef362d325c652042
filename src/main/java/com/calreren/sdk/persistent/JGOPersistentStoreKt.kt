@file:JvmName("JGOPersistentStoreKt")

package com.calreren.sdk.persistent

import com.calreren.sdk.infra.JGOLogger
import property.PropertyCode
import java.io.Serializable

/**
 * Never throws. Any failure returns null, and only errors other than IOException are also
 * reported.
 */
internal fun JGOPersistentStore.tryToLoad(
    propertyCode: PropertyCode,
    filename: String?,
    logger: JGOLogger
): Map<String, Serializable>? {
    return try {
        load(propertyCode, filename)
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

/**
 * Never throws. A failed save is only logged or reported, so nothing is written.
 */
internal fun JGOPersistentStore.tryToSave(
    propertyCode: PropertyCode,
    filename: String?,
    map: Map<String, Serializable>?,
    logger: JGOLogger
) {
    try {
        // A null map fails here and is reported like any other error.
        save(propertyCode, filename, map!!)
    } catch (e: JGOPersistentStore.IOException) {
        logger.warn("JGOPersistentStore", e) { "Couldn't save '$filename'" }
    } catch (e: Throwable) {
        logger.report(
            severity = JGOLogger.ReportedError.Severity.ERROR,
            error = e
        )
    }
}
