package com.calreren.sdk.ui;

import function.ZeroArgFunction;

/**
 * Stores a Float-returning function rather than a number, so a value is obtained only when that
 * function is called.
 */
public final class ValueHolder {
    public final ZeroArgFunction<Float> valueState;

    public ValueHolder(ZeroArgFunction<Float> valueState) {
        this.valueState = valueState;
    }
}
