/*
 * A View2 that takes an x/y offset and an x/y position.
 */
package com.calreren.sdk.ui;

public interface PositionedView extends View2 {
    void setOffset(float x, float y);

    void setPosition(float x, float y);
}
