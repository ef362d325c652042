/*
 * Routes log calls to a sink and reports errors to an optional observer. Every level method and
 * alias ends in log, which writes to logSink only while it is enabled. The message lambda is run
 * only then. report maps a severity to a log level, logs the error and forwards it to
 * errorObserver, except for network socket and server errors. Breadcrumb turns a scene stack item
 * into string navigation data.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.network.JGONetworkError
import com.calreren.sdk.util.JGOLogLevel
import com.calreren.sdk.util.Observer

class JGOLogger(
    private val errorObserver: Observer<ReportedError>?,
    val breadcrumbObserver: Observer<Breadcrumb>?,
) {
    /**
     * In report, CONTENT maps to WARN and is logged without the throwable, DEBUG maps to DEBUG,
     * and FATAL and ERROR map to ERROR.
     */
    data class ReportedError(
        val throwable: Throwable,
        val severity: Severity,
    ) {
        enum class Severity {
            FATAL,
            ERROR,
            CONTENT,
            DEBUG,
        }
    }

    data class Breadcrumb(
        val type: Type,
        val data: Map<String, String>,
    ) {
        enum class Type {
            NAVIGATION,
        }

        /**
         * Keys are added only for non-null values. An item with a content id and a scene id but no
         * transition, given stackSize 3, gives contentId, templateId and stackSize "3".
         */
        constructor(topScene: JGOSceneStackItem, stackSize: Int?) : this(
            type = Type.NAVIGATION,
            data =
                mutableMapOf<String, String>().apply {
                    topScene.contentId?.let { put("contentId", it.id) }
                    topScene.sceneId?.let { put("templateId", it.value) }
                    topScene.transition?.let { put("transition", it.name) }

                    stackSize?.let { put("stackSize", it.toString()) }
                },
        )
    }

    /**
     * Every instance writes to LogcatSink, and nothing in this class replaces it.
     */
    val logSink: LogSink = LogcatSink

    fun debug(
        tag: String,
        throwable: Throwable? = null,
        lazyMsg: () -> String,
    ) {
        log(JGOLogLevel.DEBUG, tag, throwable, lazyMsg)
    }

    fun error(
        tag: String,
        throwable: Throwable? = null,
        lazyMsg: () -> String,
    ) {
        log(JGOLogLevel.ERROR, tag, throwable, lazyMsg)
    }

    fun info(
        tag: String,
        throwable: Throwable? = null,
        lazyMsg: () -> String,
    ) {
        log(JGOLogLevel.INFO, tag, throwable, lazyMsg)
    }

    fun warn(
        tag: String,
        throwable: Throwable? = null,
        lazyMsg: () -> String,
    ) {
        log(JGOLogLevel.WARN, tag, throwable, lazyMsg)
    }

    fun log(
        level: JGOLogLevel,
        tag: String,
        throwable: Throwable? = null,
        lazyMsg: () -> String,
    ) {
        // With the sink disabled, neither the message is built nor the throwable passed on.
        if (logSink.isEnabled) {
            logSink.write(level, tag, lazyMsg(), throwable)
        }
    }

    fun verbose(
        tag: String,
        throwable: Throwable? = null,
        lazyMsg: () -> String,
    ) = log(JGOLogLevel.VERBOSE, tag, throwable, lazyMsg)

    /**
     * These one- and two-letter names only delegate to the matching full-level method with the
     * same arguments.
     */
    fun v(tag: String, throwable: Throwable? = null, lazyMsg: () -> String) = verbose(tag, throwable, lazyMsg)

    fun d(tag: String, throwable: Throwable? = null, lazyMsg: () -> String) = debug(tag, throwable, lazyMsg)

    fun i(tag: String, throwable: Throwable? = null, lazyMsg: () -> String) = info(tag, throwable, lazyMsg)

    fun w(tag: String, throwable: Throwable? = null, lazyMsg: () -> String) = warn(tag, throwable, lazyMsg)

    fun warning(tag: String, throwable: Throwable? = null, lazyMsg: () -> String) = warn(tag, throwable, lazyMsg)

    fun e(tag: String, throwable: Throwable? = null, lazyMsg: () -> String) = error(tag, throwable, lazyMsg)

    /**
     * This overload without a level logs at DEBUG.
     */
    fun log(tag: String, throwable: Throwable?, lazyMsg: () -> String) = debug(tag, throwable, lazyMsg)

    fun debugMessage(tag: String, msg: () -> String) = debugMessage(this, tag, msg)

    fun logHotspotSuggesterMessage(msg: () -> String) = logHotspotSuggesterMessage(this, msg)

    /**
     * Reports with ERROR severity by way of the companion.
     */
    fun reportError(e: Throwable) = reportError(this, e)

    fun reportError(severity: ReportedError.Severity, e: Throwable) = report(severity, e)

    fun report(
        severity: ReportedError.Severity,
        error: Throwable,
    ) {
        val logLevel =
            when (severity) {
                ReportedError.Severity.CONTENT -> JGOLogLevel.WARN
                ReportedError.Severity.DEBUG -> JGOLogLevel.DEBUG
                else -> JGOLogLevel.ERROR
            }
        log(
            logLevel,
            "JGOErrors",
            throwable = if (severity != ReportedError.Severity.CONTENT) error else null
        ) { "$severity exception: $error" }

        // Network socket and server errors are still logged above but never reach the observer.
        val socketError = (error as? JGONetworkError)?.isSocketError == true
        val serverError = (error as? JGONetworkError)?.isServerError == true
        if (socketError || serverError) return

        // No observer means the error is only logged.
        errorObserver?.observe(ReportedError(error, severity))
    }

    companion object {
        fun logHotspotSuggesterMessage(
            logger: JGOLogger,
            msg: () -> String,
        ) {
            logger.info("JGOHotspotSuggester", null, msg)
        }

        /**
         * Accepts a null logger and then does nothing, so callers holding an optional logger need
         * no check.
         */
        fun logVerbose(
            logger: JGOLogger?,
            tag: String,
            msg: () -> String,
        ) {
            logger?.log(JGOLogLevel.VERBOSE, tag, null, msg)
        }

        fun debugMessage(
            logger: JGOLogger,
            tag: String,
            msg: () -> String,
        ) = logger.debug(tag, null, msg)

        fun reportError(
            logger: JGOLogger,
            e: Throwable,
        ) {
            logger.report(ReportedError.Severity.ERROR, e)
        }
    }
}

fun JGOLogger.logVerbose(
    tag: String,
    msg: () -> String,
) = JGOLogger.logVerbose(this, tag, msg)
