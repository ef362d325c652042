/*
 * Lifecycle-aware host that binds to a view whose background color can be set.
 */
package com.calreren.sdk.ui;

public interface ViewHost extends Lifecycle2, ViewBindable<BackgroundView2> {
}
