/*
 * Resolves an item's read flag. It prefers the repository's per-content "read" variable when the
 * item has a parseable contentId and that variable exists, and otherwise uses the item's own
 * "read" entry.
 */
package com.calreren.sdk.monitor

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOVariableRepository
import com.calreren.sdk.box.VariableKey
import com.calreren.sdk.util.toBooleanOrNull

class ReadFlagResolver(private val repository: JGOVariableRepository): VariableEvaluator {
    override fun evaluate(item: Map<*, *>): Boolean? {
        val contentId = JGOContentId.fromStringOrNull(item["contentId"]?.toString())

        val readVar = contentId?.let {
            repository.findVariable(VariableKey.contentVariable("read", it))
        }

        // If the variable exists but its value gives null as a Boolean, the item's own "read"
        // entry is used instead.
        return readVar?.let { it.evaluateDefault().toBooleanOrNull() }
            ?: item["read"].toBooleanOrNull()
    }
}
