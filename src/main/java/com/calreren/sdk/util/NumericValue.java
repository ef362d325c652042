/*
 * Interface for a wrapped Number whose arithmetic operations take a Double operand and return a
 * NumericValue.
 */
package com.calreren.sdk.util;

public interface NumericValue<T> {
    Number getValue();

    // Remainder
    public NumericValue rem(Double d);

    // Divide
    public NumericValue div(Double d);

    // Negate
    public NumericValue<T> negate();

    // times
    public NumericValue times(Double d);
}
