/*
 * Describes a scene decoded from JSON: id, name, modification time, ttl, orientation, system bar
 * themes, a root box and named variables. Custom serializers handle the time, orientation and
 * bar-theme fields, and SerialName maps the last_modified, root_box and variables keys.
 */
package com.calreren.sdk.network.models

import app.serialization.DoubleAsLongSerializer
import app.serialization.JGOOrientationTypeSerializer
import app.serialization.SystemBarThemeSerializer
import com.calreren.sdk.box.params.JGOOrientationType
import com.calreren.sdk.ui.SystemBarTheme
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Only box lacks a default, so input without root_box fails to decode. ttl defaults to 24 hours,
 * which is 86400 seconds, and orientation defaults to PORTRAIT.
 */
@Serializable
data class JGOSceneModel(
    val id: String? = null,
    val name: String? = null,

    @Serializable(with = DoubleAsLongSerializer::class)
    @SerialName("last_modified")
    val lastModified: Long = 0,

    val ttl: Int = 24.toDuration(DurationUnit.HOURS).inWholeSeconds.toInt(),

    @Serializable(with = JGOOrientationTypeSerializer::class)
    val orientation: JGOOrientationType = JGOOrientationType.PORTRAIT,

    @Serializable(with = SystemBarThemeSerializer::class)
    val statusBarTheme: SystemBarTheme? = null,

    @Serializable(with = SystemBarThemeSerializer::class)
    val navigationBarTheme: SystemBarTheme? = null,

    @SerialName("root_box")
    val box: JGOAbstractBoxModel,

    @SerialName("variables")
    val vars: Map<String, JGOSceneVarModel> = emptyMap(),
)
