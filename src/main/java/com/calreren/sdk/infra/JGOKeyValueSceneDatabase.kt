/*
 * Caches scene JSON per property in three parallel key-value stores: JSON text, last-fetched time
 * and last-modified time. All three are scoped by property code through ScopedValueStore and keyed
 * by the scene id's value. saveScene writes all three together, and reads treat the JSON store
 * alone as proof that a scene exists.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.android.MmkvPersistentStore
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.persistent.SceneCache
import com.calreren.sdk.persistent.getLongDatabase
import com.calreren.sdk.persistent.ScopedValueStore
import property.PropertyCode

class JGOKeyValueSceneDatabase(databaseProvider: MmkvPersistentStore) : SceneCache {
    /**
     * The serializer and deserializer pass the string through unchanged, because the value is
     * already JSON text.
     */
    private val sceneJsonDatabase =
        ScopedValueStore<String>(databaseProvider.createStore(
            name = "scene_json",
            serializer = { _, json: String -> json },
            deserializer = { _, json: String -> json }
        ))

    private val lastFetched = ScopedValueStore<Long>(databaseProvider.getLongDatabase("scene_last_fetched"))

    private val lastModified = ScopedValueStore<Long>(databaseProvider.getLongDatabase("scene_last_modified"))

    override fun saveScene(
        propertyCode: PropertyCode,
        id: JGOSceneId,
        lastFetched: Long,
        lastModified: Long,
        json: String
    ) {
        val k = id.value
        sceneJsonDatabase.put(propertyCode, k, json)
        this.lastFetched.put(propertyCode, k, lastFetched)
        this.lastModified.put(propertyCode, k, lastModified)
    }

    override fun getScene(id: JGOSceneId, propertyCode: PropertyCode): SceneCache.Scene? {
        val k = id.value
        // With no JSON stored there is no scene, even if timestamps remain. When JSON is present,
        // missing timestamps default to 0.
        val json = sceneJsonDatabase.getValue(propertyCode, k) ?: return null
        return SceneCache.Scene(
            id = id,
            lastFetched = lastFetched.getValue(propertyCode, k) ?: 0L,
            lastModified = lastModified.getValue(propertyCode, k) ?: 0L,
            json = json
        )
    }

    override fun getLastFetched(id: JGOSceneId, property: PropertyCode): Long? =
        lastFetched.getValue(property, id.value)

    override fun getLastModified(id: JGOSceneId, property: PropertyCode): Long? =
        lastModified.getValue(property, id.value)

    override fun clear() {
        sceneJsonDatabase.clear()
        lastFetched.clear()
        lastModified.clear()
    }

    /**
     * Only lastFetched is set to 0 for each id; JSON and lastModified stay. For example, ids {a,
     * b} write {a: 0, b: 0}, and getScene still returns those scenes, with lastFetched 0.
     */
    override fun removeScenes(propertyCode: PropertyCode, sceneIds: Set<JGOSceneId>) {
        lastFetched.putAll(propertyCode, sceneIds.associate { it.value to 0L })
    }
}
