/*
 * Binds an ImageView with show and hide lifecycle and sets an integer cell size.
 */
package com.calreren.sdk.ui;

public interface PageContainer extends Lifecycle2, ViewBindable<ImageView> {
    void setCellSize(int width, int height);
}
