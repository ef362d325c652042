/*
 * Describes one scene variable for serialization. Custom serializers map the scope, source and
 * value-type name, and the declared defaults fill any field the input leaves out.
 */
package com.calreren.sdk.network.models

import com.calreren.sdk.monitor.JGOVariableScope
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.sdk.monitor.JGOVariableValueType
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.Serializable
import app.serialization.VariableScopeSerializer
import app.serialization.VariableSourceSerializer

/**
 * The ttl is in seconds, so 24 hours gives 86400 whenever no ttl is supplied. Because type is
 * nullable, an explicit null replaces the STRING default.
 */
@Serializable
data class JGOSceneVarModel(
    @Serializable(with = VariableScopeSerializer::class)
    val scope: JGOVariableScope = JGOVariableScope.SCENE,
    @Serializable(with = VariableSourceSerializer::class)
    val source: JGOVariableSource = JGOVariableSource.NONE,
    @Serializable(with = JGOVariableValueType.NameSerializer::class)
    val type: JGOVariableValueType.Name? = JGOVariableValueType.Name.STRING,
    val defaultValue: JGOValueModel? = null,
    // Defaults to one day
    val ttl: Int = 24.toDuration(DurationUnit.HOURS).inWholeSeconds.toInt(),
)
