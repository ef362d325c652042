/*
 * Pairs show and hide lifecycle calls with binding to a TextInputView.
 */
package com.calreren.sdk.ui;

public interface TextInputContainer extends Lifecycle2, ViewBindable<TextInputView> {
}
