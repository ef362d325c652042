/*
 * Stores any Number as decimal Long text and ignores the key; fractions are truncated, so 2.9 is
 * stored as "2".
 */
package com.calreren.sdk.persistent

internal val LongValueWriter = { _: String, value: Number -> value.toLong().toString() }
