/*
 * Wraps a three-letter uppercase currency code that is checked on construction, and compares and
 * hashes instances by that text. parse normalizes the case and hands back the shared USD instance
 * for "USD".
 */
package com.calreren.sdk.util

class CurrencyCode(val code: String) {
    companion object {
        val USD = CurrencyCode("USD")

        /** The currency that plain numbers take when formatted as money. */
        val DEFAULT = USD

        fun parse(code: String): CurrencyCode {
            return if (code == USD.code) {
                USD
            } else {
                // e.g. "eur" becomes "EUR", and "usd" gets a new instance that equals USD. Input
                // of the wrong length still fails the init check with IllegalArgumentException.
                CurrencyCode(code.uppercase())
            }
        }
    }

    init {
        require(code.length == 3) { "Currency codes must be in 3-character ISO 4217" }
        require(code == code.uppercase()) { "Currency codes must be provided in uppercase" }
    }

    override fun toString() = code

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CurrencyCode) return false

        if (code != other.code) return false

        return true
    }

    override fun hashCode(): Int = code.hashCode()
}
