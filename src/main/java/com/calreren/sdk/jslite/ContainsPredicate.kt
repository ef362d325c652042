/*
 * Tests an operand against a fixed target: sequences must hold the element, and other values must
 * contain the text in their string form, matching case exactly.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.util.ValueConversions

internal class ContainsPredicate(
    private val value: Any?,
    private val jsOperators: ExpressionOperators,
    private val stringValue: String,
) : (Any?) -> Boolean {
    override fun invoke(o: Any?): Boolean {
        // Sequences are searched for the element, anything else for the substring
        val sequence = ValueConversions.toSequenceOrNull(o)
        return if (sequence != null) {
            // indexOf gives -1 when the element is absent, so an empty sequence never matches.
            sequence.indexOf(value) >= 0
        } else {
            jsOperators.toStringValue(o, false)
                .contains(stringValue, ignoreCase = false)
        }
    }
}
