package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOScrollDirection;

/**
 * Offers absolute moves (top, bottom, reset) and the scroll position's setters, plus checks for either
 * edge.
 */
public interface Scrollable {

    void setScrollX(float x);

    boolean isScrollEnabled();

    void scrollToBottom();

    void resetScroll();

    void scrollToTop();

    JGOScrollDirection getScrollDirection();

    void setScrollY(float y);

    boolean isAtBottom();

    boolean isAtTop();
}
