/*
 * Interface for a text input view, driven through setters for text, text color, font, padding,
 * enabled and invalid state, enter-key hint and input type.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOEnterKeyHint;
import com.calreren.sdk.box.params.JGOFontParams;
import com.calreren.sdk.box.params.PlaceholderDescription;
import com.calreren.sdk.box.params.TextInputConfiguration;
import com.calreren.sdk.util.Color2;

public interface FormTextBindTarget extends View2 {
    void setPadding(PlaceholderDescription value);
    void setText(String value);
    void setTextColor(Color2 value);
    void setFont(JGOFontParams value);
    void setEnabled(boolean value);
    void setEnterKeyHint(JGOEnterKeyHint value);
    void setInputType(TextInputConfiguration value);
    void setInvalid(boolean value);
}
