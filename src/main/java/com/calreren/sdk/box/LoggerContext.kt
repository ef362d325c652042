/*
 * Pairs a logger with an optional TypeConverter; AttributeDispatcher aliases this class.
 */
package com.calreren.sdk.box

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.util.TypeConverter

class LoggerContext(val logger: JGOLogger, val scheduler: TypeConverter?)

typealias AttributeDispatcher = LoggerContext
