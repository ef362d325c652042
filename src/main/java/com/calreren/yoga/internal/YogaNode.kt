package com.calreren.yoga.internal

/**
 * One node of a layout tree: its style, its children and the layout computed for it. Positions
 * in [layout] are relative to the owner node; sizes are border-box sizes.
 */
class YogaNode(val config: YogaConfig) {
    val style = YGStyle()
    val layout = LayoutState()
    val children = ArrayList<YogaNode>()
    var owner: YogaNode? = null
        private set
    var measureFunction: MeasureFunction? = null
        set(value) {
            field = value
            markDirty()
        }

    // Scratch values of the owner's current layout pass.
    internal var computedFlexBasis = 0f
    internal var flexTarget = 0f
    internal var frozen = false
    internal var mainPosition = 0f
    internal var crossPosition = 0f
    internal var nextCacheIndex = 0

    fun insertChild(child: YogaNode, index: Int) {
        child.owner = this
        children.add(index, child)
        markDirty()
    }

    fun isDirty(): Boolean = layout.isDirty()

    /**
     * Marks this node and every owner up to the root for a new layout; their cached results are
     * dropped at the next calculateLayout.
     */
    fun markDirty() {
        var node: YogaNode? = this
        while (node != null && !node.isDirty()) {
            node.layout.flags[LayoutState.dirtyFlagKey] = true
            node = node.owner
        }
    }

    fun calculateLayout(ownerWidth: Float, ownerHeight: Float) {
        GlobalMembers.YGNodeCalculateLayout(this, ownerWidth, ownerHeight)
    }
}
