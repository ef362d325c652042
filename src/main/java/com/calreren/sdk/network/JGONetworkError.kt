/*
 * Wraps a failed network call together with whether a socket failure occurred and an optional HTTP
 * status, and derives a message for the user from them.
 */
package com.calreren.sdk.network

class JGONetworkError(
    cause: Throwable,
    val isSocketError: Boolean,
    val statusCode: Int? = null,
) : RuntimeException(cause) {
    /**
     * Any status from 400 through 599 counts, so a 404 gives the same explanation as a 503.
     */
    val isServerError: Boolean
        get() = statusCode != null && statusCode in 400..599

    /**
     * The cases are checked in order, so a 400–599 status wins over isSocketError. A status of 200
     * gives the unexpected-response message, and null or other statuses fall through to the
     * generic one.
     */
    val explanation: String
        get() = when {
            isServerError -> "Server error ($statusCode). Please try again later."
            isSocketError -> "Connection error. Check your internet connection and try again."
            statusCode == 200 -> "Unexpected response from server. Please try again later."
            else -> "Unexpected error. Please try again later."
        }

    override fun toString(): String {
        return "JGONetworkError{" +
                "cause=$cause" +
                ", statusCode=$statusCode" +
                ", isNetworkError=$isSocketError" +
                '}'
    }
}
