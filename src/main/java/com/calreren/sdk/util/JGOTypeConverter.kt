/*
 * Builds a lazy message lambda naming the value and target type, so the text is only formatted
 * when something calls it.
 */
package com.calreren.sdk.util

internal fun TypeConverter.fail(value: Any?, target: String)
    = { "Could not convert '$value' to $target" }
