package com.calreren.sdk.ui;

import kotlin.jvm.functions.Function0;

/**
 * Stores a Float-returning function rather than a number, so a value is obtained only when that
 * function is called.
 */
public final class ValueHolder {
    public final Function0<Float> valueState;

    public ValueHolder(Function0<Float> valueState) {
        this.valueState = valueState;
    }

    /**
     * Converts a length in dp to pixels at the held density.
     */
    public float dpToPx(float dp) {
        return dp * valueState.invoke();
    }
}
