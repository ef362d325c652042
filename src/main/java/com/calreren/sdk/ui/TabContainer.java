/*
 * A scrollable container with show and hide lifecycle, bound to a LayoutView.
 */
package com.calreren.sdk.ui;

public interface TabContainer extends Lifecycle2, Scrollable, ViewBindable<LayoutView> {
}
