/*
 * Pairs show and hide lifecycle calls with binding to a CollectionView.
 */
package com.calreren.sdk.ui;

public interface CollectionContainer extends Lifecycle2, ViewBindable<CollectionView> {
}
