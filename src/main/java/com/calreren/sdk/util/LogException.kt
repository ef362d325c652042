package com.calreren.sdk.util

import com.calreren.sdk.infra.LogcatSink

/** Writes a caught exception, with its stack trace, to logcat at error level; the caller carries on. */
fun logException(e: Throwable) {
    LogcatSink.write(JGOLogLevel.ERROR, e.javaClass.simpleName, e.message ?: e.toString(), e)
}
