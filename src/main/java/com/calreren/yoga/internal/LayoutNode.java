/*
 * Mutable layout record for one node: its child nodes, line index, size, position, margin and flex
 * basis, held in public fields with a few getters and one setter.
 */
package com.calreren.yoga.internal;

import java.util.ArrayList;

public final class LayoutNode {

    public final ArrayList<YogaNode> children;

    /**
     * This is a separate field from children, and nothing in this class keeps the two in step.
     */
    public int childCount;

    public int lineIndex;

    public float width;

    public float height;

    public float left;

    public float top;

    public float margin;

    public float flexBasis;

    public LayoutNode() {
        this.children = new ArrayList<>();
    }

    public final float getFlexBasis() {
        return flexBasis;
    }

    public final float getMargin() {
        return margin;
    }

    public final float getWidth() {
        return width;
    }

    public final float getHeight() {
        return height;
    }

    public final void setFlexBasis(float flexBasis) {
        this.flexBasis = flexBasis;
    }
}
