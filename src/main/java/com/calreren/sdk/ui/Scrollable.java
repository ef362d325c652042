package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOScrollDirection;

/**
 * Offers absolute moves (top, bottom, reset) and the relative scrollBy, plus checks for either
 * edge.
 */
public interface Scrollable {

    void setScrollVelocity(float velocity);

    boolean isScrollEnabled();

    void scrollToBottom();

    void resetScroll();

    void scrollToTop();

    JGOScrollDirection getScrollDirection();

    void scrollBy(float distance);

    boolean isAtBottom();

    boolean isAtTop();
}
