package com.calreren.sdk.jslite

/**
 * A function that returns its operand unchanged.
 */
internal object CoerceIdentityCopyFunction : (Any?) -> Any? {
    /**
     * Returns the same reference, so mutations through it reach the caller's object.
     */
    override fun invoke(o: Any?): Any? = o
}
