/*
 * A positioned view whose layout comes from an IncludeSceneViewModel.
 */
package com.calreren.sdk.ui;

public interface LayoutView extends PositionedView {
    void setLayout(IncludeSceneViewModel model);
}
