/*
 * Combines show and hide lifecycle calls with binding to a CameraView2.
 */
package com.calreren.sdk.ui;

public interface CameraContainer extends Lifecycle2, ViewBindable<CameraView2> {
}
