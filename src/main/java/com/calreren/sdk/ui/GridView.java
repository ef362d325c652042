/*
 * Binds a BackgroundView, setting an integer cell size and a float scale-and-offset transform.
 */
package com.calreren.sdk.ui;

public interface GridView extends Lifecycle2, ViewBindable<BackgroundView> {
    void setCellSize(int width, int height);
    void setTransform(
            float scale,
            float offsetX,
            float offsetY);
}
