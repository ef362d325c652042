/*
 * Binds a SliderView with show and hide lifecycle and a float progress setter.
 */
package com.calreren.sdk.ui;

public interface SliderContainer extends Lifecycle2, ViewBindable<SliderView> {
    void setProgressValue(float progress);
}
