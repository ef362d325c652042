package com.calreren.sdk.ui;

/**
 * Lifecycle-aware text box that binds to a TextBoxHandle and sets its hint.
 */
public interface TextBoxHost extends Lifecycle2, ViewBindable<TextBoxHandle> {
    void setHint(String value);
}
