/*
 * Immutable value holding four float corner values, listed clockwise from top left, with equality,
 * hashing and text output all based on those four numbers.
 */
package com.calreren.sdk.box.params;

public final class Corners {
    public final float topLeft;
    public final float topRight;
    public final float bottomRight;
    public final float bottomLeft;

    public Corners(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    public final int hashCode() {
        // Folds each corner's bit pattern in order, multiplying by 31 between them. For example,
        // all four at 0f hash to 0, since each bit pattern is 0. Float.compare in equals agrees
        // with floatToIntBits: -0f and 0f differ, and NaN equals NaN. So equal objects always get
        // the same hash.
        int result = Float.floatToIntBits(this.topLeft) * 31;
        result = (result + Float.floatToIntBits(this.topRight)) * 31;
        result = (result + Float.floatToIntBits(this.bottomRight)) * 31;
        return result + Float.floatToIntBits(this.bottomLeft);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("JGOCorners(topLeft=").append(this.topLeft).append(", topRight=").append(this.topRight).append(", bottomRight=").append(this.bottomRight).append(", bottomLeft=");
        builder.append(this.bottomLeft).append(')');
        return builder.toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Corners)) {
            return false;
        } else {
            Corners that = (Corners) other;
            if (Float.compare(this.topLeft, that.topLeft) != 0) {
                return false;
            } else if (Float.compare(this.topRight, that.topRight) != 0) {
                return false;
            } else if (Float.compare(this.bottomRight, that.bottomRight) != 0) {
                return false;
            } else {
                return Float.compare(this.bottomLeft, that.bottomLeft) == 0;
            }
        }
    }
}
