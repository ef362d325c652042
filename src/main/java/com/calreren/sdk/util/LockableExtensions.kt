package com.calreren.sdk.util

/**
 * Runs [action] while holding the lock, and unlocks afterwards even when [action] throws or
 * returns early.
 */
inline fun <T> Lockable.withLock(action: () -> T): T {
    lock()
    try {
        return action()
    } finally {
        unlock()
    }
}
