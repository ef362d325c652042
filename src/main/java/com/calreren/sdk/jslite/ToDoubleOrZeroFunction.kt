/*
 * Converts an operand to a double, with 0.0 when the conversion fails.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.util.ValueConversions

internal object ToDoubleOrZeroFunction : (Any?) -> Double {
    override fun invoke(o: Any?) = ValueConversions.toDoubleOrNull(o) ?: 0.0
}
