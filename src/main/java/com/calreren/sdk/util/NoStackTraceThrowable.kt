/*
 * Base throwable whose constructor and fillInStackTrace both skip stack capture, so no stack trace
 * is ever recorded.
 */
package com.calreren.sdk.util

abstract class NoStackTraceThrowable(message: String? = null) : Throwable(message, null, false, false) {
    override fun fillInStackTrace(): Throwable {
        return this
    }
}
