package com.calreren.sdk.util;

/**
 * Arithmetic methods take a Double operand; only negate keeps the type parameter T.
 */
public interface NumericValue<T> {
    Number getValue();

    // Plus
    public NumericValue plus(Double d);

    // Minus
    public NumericValue minus(Double d);

    // Negate
    public NumericValue<T> negate();

    // times
    public NumericValue times(Double d);
}
