/*
 * Lifecycle-aware control, bound to a FormTextBindTarget view, whose checked state can be read,
 * set or toggled.
 */
package com.calreren.sdk.ui;

public interface JsOperators extends Lifecycle2, ViewBindable<FormTextBindTarget> {
    boolean isChecked();
    void setChecked(boolean value);
    void setTitle(String title);
    void toggle();
}
