/*
 * Holds a float where NaN means undefined; the no-argument constructor makes an undefined value,
 * which isUndefined reports.
 */
package com.calreren.yoga.internal;

public final class YogaValue {
    public final float value;

    public YogaValue() {
        this.value = Float.NaN;
    }

    public YogaValue(float value) {
        this.value = value;
    }

    public final float getValue() {
        return this.value;
    }

    public final boolean isUndefined() {
        return Float.isNaN(this.value);
    }
}
