/*
 * Declares a cache of scene JSON, looked up by property code and scene id, that also keeps the
 * fetch and modification timestamps for each scene.
 */
package com.calreren.sdk.persistent

import com.calreren.sdk.box.JGOSceneId
import property.PropertyCode

interface SceneCache {
    data class Scene(
        val id: JGOSceneId,
        val lastFetched: Long,
        val lastModified: Long,
        val json: String
    )

    fun saveScene(
        propertyCode: PropertyCode,
        sceneId: JGOSceneId,
        lastFetched: Long,
        lastModified: Long,
        json: String
    )

    fun removeScenes(propertyCode: PropertyCode, sceneIds: Set<JGOSceneId>)

    /**
     * Note the argument order here and in the two timestamp getters: scene id first, then property
     * code, unlike saveScene and removeScenes.
     */
    fun getScene(sceneId: JGOSceneId, propertyCode: PropertyCode): Scene?

    fun getLastFetched(sceneId: JGOSceneId, propertyCode: PropertyCode): Long?

    fun getLastModified(sceneId: JGOSceneId, propertyCode: PropertyCode): Long?

    fun clear()
}
