/*
 * Parses stored text as a Long and ignores the key; text that is not a number throws
 * NumberFormatException.
 */
package com.calreren.sdk.persistent

internal val LongValueReader = { _: String, v: String -> v.toLong() }
