package com.calreren.sdk.keypr

import com.calreren.sdk.infra.JGOLogger

/**
 * A logger with a fixed tag for code that has no SDK context at hand; it writes to the log sink
 * only and reports nothing.
 */
class JGOGlobalLogger(private val tag: String) {
    private val logger = JGOLogger(null, null)

    fun info(lazyMsg: () -> String) = logger.info(tag, null, lazyMsg)

    fun warning(lazyMsg: () -> String) = logger.warn(tag, null, lazyMsg)
}
