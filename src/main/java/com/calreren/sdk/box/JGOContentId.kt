/*
 * Wraps a string content identifier that must not be blank or "null". Ordering, equality and
 * hashing all use that string alone. fromStringOrNull turns null or rejected input into null
 * instead of throwing.
 */
package com.calreren.sdk.box

import kotlinx.serialization.Serializable

/**
 * An identifier of a mobile content.
 */
@Serializable(with = ContentIdSerializer::class)
class JGOContentId(val id: String) : Comparable<JGOContentId> {
    /**
     * require throws IllegalArgumentException for inputs such as " " or "NULL". fromStringOrNull
     * catches exactly that exception.
     */
    init {
        require(id.isNotBlank())
        require(!id.equals("null", ignoreCase = true))
    }

    override fun compareTo(other: JGOContentId): Int {
        return id.compareTo(other.id)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is JGOContentId -> false
            id != other.id -> false
            else -> true
        }
    }

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = id

    companion object {
        fun fromStringOrNull(string: String?): JGOContentId? {
            return try {
                string?.let { JGOContentId(it) }
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
