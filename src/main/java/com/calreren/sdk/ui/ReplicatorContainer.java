/*
 * A scrollable, ReplicatorView-bound container with timed smooth scrolling and a leaf check.
 */
package com.calreren.sdk.ui;

public interface ReplicatorContainer extends Lifecycle2, Scrollable, ViewBindable<ReplicatorView> {
    void smoothScrollTo(float offset, int duration);

    boolean isLeaf();
}
