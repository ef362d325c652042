/*
 * Combines children, scrolling and PagerView binding with an integer scroll position.
 */
package com.calreren.sdk.ui;

public interface PagerContainer extends Lifecycle2, ChildrenProvider, Scrollable, ViewBindable<PagerView> {
    void setScrollPosition(int scrollPosition);
}
