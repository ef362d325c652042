/*
 * Combines show and hide lifecycle calls with binding to a BarcodeView.
 */
package com.calreren.sdk.ui;

public interface BarcodeContainer extends Lifecycle2, ViewBindable<BarcodeView> {
}
