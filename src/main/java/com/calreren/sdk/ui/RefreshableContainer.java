/*
 * Binds a CheckableView with show and hide lifecycle and a refreshing flag.
 */
package com.calreren.sdk.ui;

public interface RefreshableContainer extends Lifecycle2, ViewBindable<CheckableView> {
    void setRefreshing(boolean refreshing);
}
