/*
 * Box base that ties a box to its model type T, so subclasses read parameters.spec as T.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.network.models.JGOAbstractBoxModel;

public abstract class JGOModelBox<T extends JGOAbstractBoxModel> extends JGOBox {
    public JGOModelBox(JGOBox.Parameters<? extends T> parameters) {
        super(parameters);
    }
}
