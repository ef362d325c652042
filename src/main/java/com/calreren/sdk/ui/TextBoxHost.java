package com.calreren.sdk.ui;

/**
 * Lifecycle-aware text box that binds to a TextBoxHandle and handles taps on its links.
 */
public interface TextBoxHost extends Lifecycle2, ViewBindable<TextBoxHandle> {
    void onLinkClick(String url);
}
