/*
 * Serializable snapshot of a video box's playback, a flag and a time position, stored as a
 * JGOBoxInstanceState subtype.
 */
package com.calreren.sdk.box

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * SerialName video names this subtype when the state is written or read through kotlinx
 * serialization.
 */
@Serializable
@SerialName("video")
class JGOVideoBoxState(
    val playing: Boolean,
    val currentTime: Int
) : JGOBoxInstanceState() {
    override fun toString(): String = "JGOVideoBoxState(playing=$playing, currentTime=$currentTime)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JGOVideoBoxState) return false

        if (playing != other.playing) return false
        if (currentTime != other.currentTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (playing) 1 else 0
        result = 31 * result + currentTime.hashCode()
        return result
    }
}
