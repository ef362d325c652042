/*
 * Pairs show and hide lifecycle calls with binding to a ModelView.
 */
package com.calreren.sdk.ui;

public interface ModelContainer extends Lifecycle2, ViewBindable<ModelView> {
}
