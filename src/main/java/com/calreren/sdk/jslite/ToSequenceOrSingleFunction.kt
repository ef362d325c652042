/*
 * Turns an operand into a sequence, wrapping any value that is not a sequence as its only element.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.util.ValueConversions

internal object ToSequenceOrSingleFunction : (Any?) -> Sequence<Any?> {
    override fun invoke(o: Any?): Sequence<Any?> = ValueConversions.toSequenceOrNull(o) ?: sequenceOf(o)
}
