/*
 * Wraps a scene identifier string and rejects blank values and "-1" at construction. Equality,
 * hashing and ordering all use the wrapped string, and serialization goes through
 * `SceneIdSerializer`.
 */
package com.calreren.sdk.box

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = SceneIdSerializer::class)
class JGOSceneId(val value: String) : Comparable<JGOSceneId> {
    init {
        require(value.isNotBlank())
        require(value != "-1")
    }

    companion object {
        /**
         * Returns null for null, blank or "-1" input, e.g. createOrNull(" ") gives null instead of
         * throwing.
         */
        fun createOrNull(s: String?) = if (s != null) {
            try {
                JGOSceneId(s)
            } catch (e: IllegalArgumentException) {
                null
            }
        } else {
            null
        }
    }

    override fun compareTo(other: JGOSceneId): Int = value.compareTo(other.value)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JGOSceneId) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    /**
     * Returns the raw value, so string templates such as `JGOScene.toString` show the plain id.
     */
    override fun toString(): String {
        return value
    }
}
