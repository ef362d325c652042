/*
 * Immutable integer width and height of an image, compared and hashed by value.
 */
package com.calreren.sdk.box;


public final class JGOImageSize {

    public static final Companion Companion = new Companion();

    public final int width;
    public final int height;

    public JGOImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof JGOImageSize)) return false;
        JGOImageSize that = (JGOImageSize) object;
        if (this.width != that.width) return false;
        return this.height == that.height;
    }

    @Override
    public int hashCode() {
        // Hash is 31 * width + height, so 2x3 gives 65 while 3x2 gives 95, keeping swapped sizes
        // apart; large values wrap in int arithmetic.
        int result = this.width;
        result = 31 * result + this.height;
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("JGOImageSize(width=").append(width).append(", height=").append(height).append(')').toString();
    }

    public static final class Companion {
    }
}
