package com.calreren.sdk.monitor

import com.calreren.sdk.box.VariableBox2
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.Job

class VariableRemoteTracker(
    val variable: Variable<*>
) {
    /**
     * Holds an immutable set, so changes replace the whole set atomically instead of mutating it.
     */
    val observers = atomic(setOf<VariableBox2<*>>())
    /**
     * With no parent, this job is tied to no scope and must be cancelled explicitly.
     */
    val job = Job(parent = null)

    fun findEarliestRemoteTime(): Duration? {
        // Only remote sources have a remote time. All others give null.
        if (!variable.source.isRemote()) {
            return null
        }

        val results = observers.value.filter { it.isLocal.not() }.mapNotNull {
            val timestamp = it.variableId.seconds
            // Zero is skipped; a non-positive value only counts while the variable is stale or was never updated.
            if (timestamp != Duration.ZERO &&
                (timestamp > Duration.ZERO || variable.stale || variable.lastUpdated <= 0L)
            ) {
                timestamp
            } else {
                null
            }
        }

        // The earliest qualifying observer time is returned.
        return results.minOrNull()
    }
}
