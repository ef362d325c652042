package com.calreren.sdk.jslite

import com.calreren.sdk.util.NoStackTraceThrowable

/**
 * An exception indicating that a property could not be resolved.
 */
public class JGOJsLookupError(
    override val message: String? = null
) : NoStackTraceThrowable(message) {
    public companion object {
        /**
         * Shared instance with no message, reused instead of allocating one per failed lookup.
         */
        public val EMPTY: JGOJsLookupError = JGOJsLookupError()
    }
}
