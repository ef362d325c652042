/*
 * Pairs show and hide lifecycle calls with binding to a VideoView.
 */
package com.calreren.sdk.ui;

public interface VideoContainer extends Lifecycle2, ViewBindable<VideoView> {
}
