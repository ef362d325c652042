/*
 * Immutable float pair for an x/y offset, with value equality and a ZERO constant.
 */
package com.calreren.sdk.box;


public final class DpOffset {

    public static final Companion Companion = new Companion();

    public static final DpOffset ZERO = new DpOffset(0f, 0f);

    public final float x;
    public final float y;

    public DpOffset(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof DpOffset)) return false;
        DpOffset that = (DpOffset) object;
        // Float.compare treats NaN as equal to itself and 0f as different from -0f, so
        // DpOffset(0f, 0f) does not equal DpOffset(-0f, 0f).
        if (Float.compare(this.x, that.x) != 0) return false;
        return Float.compare(this.y, that.y) == 0;
    }

    @Override
    public int hashCode() {
        // floatToIntBits tells apart exactly the values Float.compare does, so equal offsets get
        // equal hashes.
        int result = Float.floatToIntBits(this.x);
        result = 31 * result + Float.floatToIntBits(this.y);
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("DpOffset(x=").append(x).append(", y=").append(y).append(')').toString();
    }

    public static final class Companion {
    }
}
