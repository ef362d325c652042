/*
 * Builds text showing the matched substring, only when invoked.
 */
package com.calreren.sdk.android.ui

import kotlin.text.MatchResult

internal class MatchedValueMessage(private val match: MatchResult) : () -> String {
    override fun invoke(): String {
        return "Matched: ${match.value}"
    }
}
