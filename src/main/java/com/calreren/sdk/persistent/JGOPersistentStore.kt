package com.calreren.sdk.persistent

import property.PropertyCode
import java.io.Serializable

/**
 * A store that can save named maps for different property codes.
 */
interface JGOPersistentStore {
    fun save(propertyCode: PropertyCode, name: String, map: Map<String, Serializable>)

    /**
     * tryToLoad turns this and every other failure into a null result.
     */
    @Throws(ClassNotFoundException::class)
    fun load(propertyCode: PropertyCode, name: String): Map<String, Serializable>?

    fun delete(name: String)

    fun remove(propertyCode: PropertyCode, name: String)

    /**
     * Unchecked wrapper for storage failures, which the helpers only log and never report.
     */
    class IOException(cause: Throwable) : RuntimeException(cause)

    companion object {}
}
