package com.calreren.sdk.jslite

/**
 * A function that returns its operand unchanged.
 */
internal object ValueIdentityFunction : (Any?) -> Any? {
    /**
     * Returns the same reference; nothing is copied or converted.
     */
    override fun invoke(o: Any?): Any? = o
}
