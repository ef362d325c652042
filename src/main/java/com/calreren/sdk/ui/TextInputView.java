/*
 * A View2 that takes text, plus an editable flag paired with a webFlow flag.
 */
package com.calreren.sdk.ui;

public interface TextInputView extends View2 {
    void setText(String text);
    void setEditable(boolean editable, boolean webFlow);
}
