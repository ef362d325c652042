/*
 * Binds a SelectableView with show and hide lifecycle and adds an onDraw hook.
 */
package com.calreren.sdk.ui;

public interface DrawableContainer extends Lifecycle2, ViewBindable<SelectableView> {
    void onDraw();
}
