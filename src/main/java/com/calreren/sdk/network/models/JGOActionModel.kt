package com.calreren.sdk.network.models

import app.serialization.JGOActionModelSerializer
import com.calreren.sdk.actiondata.JGOActionType
import kotlinx.serialization.Serializable

/**
 * A list of tokens.
 * The first token, converted to a string, gives the action type.
 */
@Serializable(with = JGOActionModelSerializer::class)
data class JGOActionModel(val tokens: List<*>) {
    /**
     * Recomputed on each read. An empty token list passes null to parseOrNull.
     */
    val actionType: JGOActionType?
        get() = JGOActionType.parseOrNull(tokens.firstOrNull()?.toString())
}
