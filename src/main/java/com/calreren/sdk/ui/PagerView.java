/*
 * A positioned view with setters for auto-scroll, current page and page transition.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOPagerBox;

public interface PagerView extends PositionedView {
    void setAutoScroll(boolean autoScroll);

    void setCurrentPage(int currentPage);

    void setTransition(JGOPagerBox.Transition transition);
}
