/*
 * A View2 slider with setters for style, enabled state and float value.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOSliderBox;

public interface SliderView extends View2 {
    void setOnValueChange(JGOSliderBox.Style style);
    void setEnabled(boolean enabled);
    void setValue(float value);
}
