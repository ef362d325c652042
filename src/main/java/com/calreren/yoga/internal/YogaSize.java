/*
 * Immutable width and height pair.
 */
package com.calreren.yoga.internal;

public final class YogaSize {
    public final float width;
    public final float height;

    public YogaSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
