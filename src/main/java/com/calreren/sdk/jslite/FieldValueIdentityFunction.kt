package com.calreren.sdk.jslite

/**
 * A function that returns its operand unchanged.
 */
internal object FieldValueIdentityFunction : (Any?) -> Any? {
    /**
     * Returns the same reference, so the field value is neither copied nor coerced.
     */
    override fun invoke(o: Any?): Any? = o
}
