/*
 * Caches scene templates per scene and property code in two layers: an in-memory map and the
 * SceneCache store. Reads check memory first, then load the stored JSON row, decode it on the
 * default dispatcher and keep the result in memory. cacheTemplate writes to both layers and stamps
 * a validation time. checkValidity combines a template's TTL with per-key validation timestamps,
 * where invalidate writes 0 and asks the store to remove the rows.
 */
package com.calreren.sdk.persistent

import co.touchlab.stately.collections.IsoMutableMap
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.JGOSceneTemplate
import com.calreren.sdk.infra.Clock
import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.network.models.JGOSceneModel
import com.calreren.sdk.parsers.JGOJsonSerialization
import com.calreren.sdk.property.JGOPropertyManager
import property.PropertyCode
import com.calreren.sdk.util.DispatcherProvider
import app.serialization.JsonPair
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.withContext

public class JGOSceneRepository(
    private val logger: JGOLogger,
    val sceneQueries: SceneCache,
    private val timeSource: Clock,
    private val threads: DispatcherProvider,
    val propertyManager: JGOPropertyManager,
) {
    /**
     * Data class equality makes map lookups go by value, and the same scene is cached separately
     * for each property code.
     */
    public data class CacheKey(val sceneId: JGOSceneId, val propertyCode: PropertyCode)

    /**
     * Memory layer of decoded templates; invalidate leaves its entries in place, so staleness
     * shows only through checkValidity.
     */
    val templates = IsoMutableMap<CacheKey, JGOSceneTemplate>()
    /**
     * Millis of the last write per key, or 0 once invalidated; a missing key makes checkValidity
     * fall back to the stored last-modified value.
     */
    private val lastValidated = IsoMutableMap<CacheKey, Long>()

    /**
     * Reads the active property code at call time, so a property switch changes which cache entry
     * is used.
     */
    public suspend fun retrieveForActiveProperty(id: JGOSceneId?): JGOSceneTemplate? =
        retrieveSceneTemplate(id, propertyManager.activePropertyCode)

    public suspend fun retrieveSceneTemplate(
        id: JGOSceneId?,
        propertyCode: PropertyCode
    ): JGOSceneTemplate? {
        if (id == null) {
            return null
        }
        /**
         * A memory hit returns without touching the store.
         */
        getCachedTemplate(id, propertyCode)?.let {
            return it
        }
        val row = sceneQueries.getScene(
            sceneId = id,
            propertyCode = propertyCode,
        ) ?: return null
        /**
         * A decode failure is reported and gives null, so a corrupt row acts like a miss; the row
         * itself is not removed.
         */
        val model = try {
            // parse the JSON on a background thread
            withContext(threads.defaultDispatcher) {
                    JGOJsonSerialization.json.decodeFromString(
                        deserializer = JGOSceneModel.serializer(),
                        string = row.json
                    )
                }
        } catch(t: Throwable) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of being
            // logged as an error.
            if(t is CancellationException) {
                throw t
            }
            logger.reportError(t)
            return null
        }
        /**
         * fetchTime comes from the stored lastFetched, so the TTL counts from the original fetch,
         * not from this load.
         */
        val template = JGOSceneTemplate(
            spec = model,
            fallback = id,
            fetchTime = row.lastFetched,
            propertyCode = propertyCode,
        )
        templates[CacheKey(id, propertyCode)] = template
        return template
    }

    /**
     * Whether the active property has this scene, in memory or stored.
     */
    public fun hasScene(id: JGOSceneId): Boolean {
        val propertyCode = propertyManager.activePropertyCode
        // The store is queried only when memory misses.
        return getCachedTemplate(id, propertyCode) != null || sceneQueries.getLastFetched(id, propertyCode) != null
    }

    public fun getCachedTemplate(
        id: JGOSceneId?,
        propertyCode: PropertyCode
    ): JGOSceneTemplate? {
        return id?.let {
            templates[CacheKey(id, propertyCode)]
        }
    }

    public fun cacheTemplate(
        sceneTemplateId: JGOSceneId,
        jsonObj: JsonPair<JGOSceneModel>,
    ): JGOSceneTemplate {
        val model = jsonObj.value
        val propCode = propertyManager.activePropertyCode
        val now = timeSource.currentTimeMillis()

        val template = JGOSceneTemplate(
            spec = model,
            fallback = sceneTemplateId,
            fetchTime = now,
            propertyCode = propCode
        )
        // A fresh nonzero timestamp overrides any 0 left by invalidate, so checkValidity no longer
        // reports INVALIDATED for this key.
        lastValidated[CacheKey(sceneTemplateId, propCode)] = now
        sceneQueries.saveScene(
            propertyCode = propCode,
            sceneId = sceneTemplateId,
            lastFetched = template.fetchTime,
            lastModified = model.lastModified,
            json = jsonObj.json
        )
        // Memory is updated only after saveScene returns, so a throwing save leaves the memory map
        // unchanged.
        templates[CacheKey(sceneTemplateId, propCode)] = template
        return template
    }

    public fun checkValidity(template: JGOSceneTemplate): JGOSceneTemplate.Validity {
        // A negative TTL means the template never expires, so the elapsed time and validation
        // checks are skipped.
        if (template.ttl.isNegative()) {
            return JGOSceneTemplate.Validity.VALID
        }
        val now = timeSource.currentTimeMillis()
        // Example: fetchTime 1000 and now 61000 give 60 s; with a 60 s ttl the check below returns
        // TTL_EXPIRED, because equality counts as expired.
        val elapsed = (now - template.fetchTime.toLong()).toDuration(DurationUnit.MILLISECONDS)
        if (elapsed >= template.ttl) {
            return JGOSceneTemplate.Validity.TTL_EXPIRED
        }
        val cacheKey = CacheKey(template.sceneId, template.propertyCode)
        // The memory timestamp wins over the stored last-modified value; only exactly 0 means
        // INVALIDATED, and any other value gives VALID.
        val validationTs = lastValidated[cacheKey] ?: sceneQueries.getLastModified(
            sceneId = template.sceneId,
            propertyCode = template.propertyCode,
        )
        return if (validationTs == 0L) {
            JGOSceneTemplate.Validity.INVALIDATED
        } else {
            JGOSceneTemplate.Validity.VALID
        }
    }

    public fun invalidate(propertyCode: PropertyCode, staleSceneIds: Set<JGOSceneId>) {
        // An empty set returns before any store call.
        if (staleSceneIds.isEmpty()) return
        sceneQueries.removeScenes(propertyCode, staleSceneIds)
        staleSceneIds.forEach {
            // Writing 0 marks the key for checkValidity; cached templates stay in memory.
            lastValidated[CacheKey(it, propertyCode)] = 0
        }
    }

    /** Forgets the templates held in memory and their validation times. */
    public fun reset() {
        // Stored rows survive, so later retrieves reload from the store, and checkValidity falls
        // back to stored last-modified values.
        templates.clear()
        lastValidated.clear()
    }

    public fun invalidateStale(
        scenesByLastModifiedTime: Map<JGOSceneId, Double>
    ) {
        val propertyCode = propertyManager.activePropertyCode
        // A scene is stale when the store has no last-fetched time for it or that time is earlier
        // than the given one, e.g. fetched 500.0 and modified 700.0 is stale, while equal times
        // are kept.
        invalidate(
            propertyCode = propertyCode,
            staleSceneIds = scenesByLastModifiedTime.filterKeys { sceneId ->
                // fetch the last fetched date from the cache
                val lastFetchedTs = sceneQueries.getLastFetched(sceneId, propertyCode)
                    ?.toDouble()
                    ?: return@filterKeys true
                // returning true means it'll be included
                lastFetchedTs < scenesByLastModifiedTime[sceneId]!!
            }.keys
        )
    }

    public companion object
}
