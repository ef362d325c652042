package com.calreren.sdk.jslite

/**
 * A function that returns its operand unchanged.
 */
internal object CoerceIdentityFunction : (Any?) -> Any? {
    /**
     * No copy is made, so callers get the very same reference back.
     */
    override fun invoke(o: Any?): Any? = o
}
