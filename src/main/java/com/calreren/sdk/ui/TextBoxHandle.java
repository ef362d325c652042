package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOTextBox;
import com.calreren.sdk.box.ShadowParams;
import com.calreren.sdk.util.Color2;

/**
 * View side of a text box: takes change callbacks, text color and shadow style.
 */
public interface TextBoxHandle extends View2 {
    void setOnTextChange(JGOTextBox.TextParams params);
    void setTextColor(Color2 color);
    void setStyle(ShadowParams style);
}
