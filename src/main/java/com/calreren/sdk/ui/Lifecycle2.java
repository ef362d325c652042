/*
 * Show and hide callbacks plus a query for current visibility.
 */
package com.calreren.sdk.ui;

public interface Lifecycle2 {
    void onShow();

    void onHide();

    boolean isVisible();
}
