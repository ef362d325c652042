/*
 * Models the startup response decoded with kotlinx.serialization: a success flag plus an optional
 * payload holding launch scene and content ids, system bar themes, a return timeout, variables,
 * cached media and font lists, globals, locales and per-scene timestamps. Custom serializers
 * convert the themes, variables, cache lists and globals into their wrapper types.
 */
package com.calreren.sdk.network.models

import app.serialization.JGOStartupCacheSerializer
import app.serialization.ReadOnlyMap
import app.serialization.ReadOnlyPairList
import app.serialization.StartupCacheItemList
import app.serialization.StartupGlobalsSerializer
import app.serialization.StartupVariablesSerializer
import app.serialization.SystemBarThemeSerializer
import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.ui.SystemBarTheme
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because success defaults to false and data to null, a body missing both keys decodes as a failed
 * response with no payload.
 */
@Serializable
data class JGOStartupModel
constructor(val success: Boolean = false, val data: Data? = null) {
    // These suppressions only silence property naming inspections and have no effect on decoding.
    @Suppress("PrivatePropertyName", "PropertyName")
    @Serializable
    data class Data
    // Only appId is renamed to app_id, so every other key is read under its property name as
    // written. Variables and the three cache lists default to empty wrappers rather than null.
    // Globals, locales and sceneTimestamps stay null when absent.
    constructor(
        @SerialName("app_id") val appId: String? = null,
        val startSceneId: JGOSceneId? = null,
        val startContentId: JGOContentId? = null,
        val homeSceneId: JGOSceneId? = null,
        val homeContentId: JGOContentId? = null,
        @Serializable(with = SystemBarThemeSerializer::class)
        val statusBarTheme: SystemBarTheme? = null,
        @Serializable(with = SystemBarThemeSerializer::class)
        val navigationBarTheme: SystemBarTheme? = null,
        val returnTimeout: Int? = null,
        @Serializable(with = StartupVariablesSerializer::class)
        val variables: ReadOnlyPairList = ReadOnlyPairList(listOf()),
        @Serializable(with = JGOStartupCacheSerializer::class)
        val audios: StartupCacheItemList = StartupCacheItemList(listOf()),
        @Serializable(with = JGOStartupCacheSerializer::class)
        val videos: StartupCacheItemList = StartupCacheItemList(listOf()),
        @Serializable(with = JGOStartupCacheSerializer::class)
        val fonts: StartupCacheItemList = StartupCacheItemList(listOf()),
        @Serializable(with = StartupGlobalsSerializer::class)
        val globals: ReadOnlyMap? = null,
        val locales: List<String>? = null,
        val sceneTimestamps: Map<JGOSceneId, Double>? = null
    )
}
