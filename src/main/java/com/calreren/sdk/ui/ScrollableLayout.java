/*
 * A scrollable container with children and show and hide lifecycle, bound to a PositionedView.
 */
package com.calreren.sdk.ui;

public interface ScrollableLayout extends Lifecycle2, ChildrenProvider, Scrollable, ViewBindable<PositionedView> {
}
