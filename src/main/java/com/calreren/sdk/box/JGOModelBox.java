package com.calreren.sdk.box;

import com.calreren.sdk.network.models.JGOAbstractBoxModel;

/**
 * Abstract base for boxes whose parameters carry a JGOAbstractBoxModel spec.
 */
public abstract class JGOModelBox extends JGOBox {
    public JGOModelBox(JGOBox.Parameters<? extends JGOAbstractBoxModel> parameters) {
        super(parameters);
    }
}
