/*
 * Immutable width/height pair of floats, with value equality and a ZERO constant.
 */
package com.calreren.sdk.box;


public final class DpSize {

    public static final Companion Companion = new Companion();

    public static final DpSize ZERO = new DpSize(0f, 0f);

    public final float width;
    public final float height;

    public DpSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof DpSize)) return false;
        DpSize that = (DpSize) object;
        // Float.compare makes NaN equal to NaN and 0f unequal to -0f, so DpSize(-0f, 1f) differs
        // from DpSize(0f, 1f), and only positive zeros match ZERO.
        if (Float.compare(this.width, that.width) != 0) return false;
        return Float.compare(this.height, that.height) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same raw bits that Float.compare distinguishes, so equal sizes always hash
        // alike.
        int result = Float.floatToIntBits(this.width);
        result = 31 * result + Float.floatToIntBits(this.height);
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("DpSize(width=").append(width).append(", height=").append(height).append(')').toString();
    }

    public static final class Companion {
    }
}
