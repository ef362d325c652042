package com.calreren.sdk.infra

import android.util.Log
import com.calreren.sdk.util.JGOLogLevel

/**
 * Where JGOLogger writes its lines. The logger builds a message only while the sink is enabled.
 */
interface LogSink {
    val isEnabled: Boolean

    fun write(level: JGOLogLevel, tag: String, message: String, throwable: Throwable?)
}

/**
 * Writes to Android's logcat at the matching priority, with the throwable's stack trace if any.
 */
object LogcatSink : LogSink {
    @Volatile
    override var isEnabled: Boolean = true

    override fun write(level: JGOLogLevel, tag: String, message: String, throwable: Throwable?) {
        when (level) {
            JGOLogLevel.VERBOSE -> Log.v(tag, message, throwable)
            JGOLogLevel.DEBUG -> Log.d(tag, message, throwable)
            JGOLogLevel.INFO -> Log.i(tag, message, throwable)
            JGOLogLevel.WARN -> Log.w(tag, message, throwable)
            JGOLogLevel.ERROR -> Log.e(tag, message, throwable)
        }
    }
}
