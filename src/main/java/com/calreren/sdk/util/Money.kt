/*
 * Holds an amount together with its currency. Each arithmetic operation converts the amount to
 * Double and keeps the currency, so every result is Money backed by a Double.
 */
package com.calreren.sdk.util

class Money(val amount: Number, val currency: CurrencyCode) : NumericValue<CurrencyCode> {
    override fun getValue(): Number = amount

    override fun rem(n: Double): NumericValue<CurrencyCode> {
        return Money(amount.toDouble() % n, currency)
    }

    override fun times(n: Double): NumericValue<CurrencyCode> {
        return Money(n * amount.toDouble(), currency)
    }

    override fun div(n: Double): NumericValue<CurrencyCode> {
        return Money(amount.toDouble() / n, currency)
    }

    override fun negate(): NumericValue<CurrencyCode> {
        return Money(-amount.toDouble(), currency)
    }

    override fun toString(): String = "$amount $currency"

    override fun equals(other: Any?): Boolean {
        // Comparison is by Double value, so Money(5, USD) equals Money(5.0, USD).
        return other != null && other is Money && other.currency == currency && other.amount.toDouble() == amount.toDouble()
    }

    override fun hashCode(): Int {
        // Adding 0.0 turns -0.0 into 0.0, so amounts that are equal under Double == also hash
        // alike.
        var result = (amount.toDouble() + 0.0).hashCode()
        result = 31 * result + currency.hashCode()
        return result
    }


    companion object {
        // An amount followed by a three-letter currency code
        val AMOUNT_PATTERN = Regex("(-?[\\\\.\\d]+)\\s([A-Z]{3})")
    }
}
