/*
 * Registers the shared appliers for every box view: each bind call maps a group of attribute keys
 * to an applier that receives the view and the box. A key may appear in several calls, such as
 * BOX_BOUNDS_WIDTH, the rounded-corner keys and USERINTERACTION_PRESSABLE. In that case the key
 * collects every applier bound to it, because KeyedApplierCollector keeps a set of appliers per
 * key.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * The order of the bind calls does not decide which appliers a key gets: each call only adds its
 * applier to the set for each listed key. Only the groupings matter, so moving a key into or out
 * of a call changes which appliers run for that key.
 */
internal val CommonBindingsBlock: BindingsBlock<JGOBox, BoxBindTarget> = {
    bind(
        JGONodeAttributeKey.BOX_BORDERS,
        JGONodeAttributeKey.BOX_BORDER_BOTTOM,
        JGONodeAttributeKey.BOX_BORDER_LEFT,
        JGONodeAttributeKey.BOX_BORDER_RIGHT,
        JGONodeAttributeKey.BOX_BORDER_TOP,
        JGONodeAttributeKey.BOX_BORDER_COLORS,
        JGONodeAttributeKey.BOX_BORDER_COLOR_BOTTOM,
        JGONodeAttributeKey.BOX_BORDER_COLOR_LEFT,
        JGONodeAttributeKey.BOX_BORDER_COLOR_RIGHT,
        JGONodeAttributeKey.BOX_BORDER_COLOR_TOP,
        JGONodeAttributeKey.BOX_ROUNDED_CORNERS,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMLEFT,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMRIGHT,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPLEFT,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPRIGHT,
        JGONodeAttributeKey.BOX_BOUNDS_WIDTH,
        JGONodeAttributeKey.BOX_BOUNDS_HEIGHT,
        JGONodeAttributeKey.BOX_BOUNDS_LEFT,
        JGONodeAttributeKey.BOX_BOUNDS_TOP,
        JGONodeAttributeKey.BOX_MARGINS,
        JGONodeAttributeKey.BOX_MARGIN_BOTTOM,
        JGONodeAttributeKey.BOX_MARGIN_LEFT,
        JGONodeAttributeKey.BOX_MARGIN_RIGHT,
        JGONodeAttributeKey.BOX_MARGIN_TOP,
        JGONodeAttributeKey.BOX_PADDINGS,
        JGONodeAttributeKey.BOX_PADDING_BOTTOM,
        JGONodeAttributeKey.BOX_PADDING_LEFT,
        JGONodeAttributeKey.BOX_PADDING_RIGHT,
        JGONodeAttributeKey.BOX_PADDING_TOP,
        JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_ALIGN_SELF,
        JGONodeAttributeKey.FLEXBOX_CHILD_ATTR_GROW
    ) { view, box ->
        ConstraintsBinding(view, box)
    }

    bind(
        JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_X,
        JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_Y,
        JGONodeAttributeKey.BOX_BOUNDS_WIDTH,
        JGONodeAttributeKey.BOX_BOUNDS_HEIGHT
    ) { view, box ->
        ScrollOffsetBinding(view, box)
    }

    bind(JGONodeAttributeKey.BOX_SCROLL_X, JGONodeAttributeKey.BOX_SCROLL_Y) { view, box ->
        PositionBinding(view, box)
    }

    bind(
        JGONodeAttributeKey.BOX_ROUNDED_CORNERS,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMLEFT,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_BOTTOMRIGHT,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPLEFT,
        JGONodeAttributeKey.BOX_ROUNDED_CORNER_TOPRIGHT
    ) { view, box ->
        CornersBinding(view, box)
    }

    bind(JGONodeAttributeKey.BOX_BG_COLOR) { view, box ->
        TapColorBinding(view, box)
    }
    bind(JGONodeAttributeKey.BOX_OVERLAY_COLOR, JGONodeAttributeKey.USERINTERACTION_PRESSABLE) { view, box ->
        LongPressBinding(view, box)
    }
    bind(JGONodeAttributeKey.BOX_OPACITY) { view, box ->
        OpacityBinding(view, box)
    }
    bind(JGONodeAttributeKey.BOX_ELEVATION) { view, box ->
        RotationBinding(view, box)
    }
    bind(JGONodeAttributeKey.BOX_VISIBLE) { view, box ->
        HiddenBinding(view, box)
    }
    bind(JGONodeAttributeKey.USERINTERACTION_PRESSABLE) { view, box ->
        ClippingBinding(view, box)
    }
    bind(JGONodeAttributeKey.BOX_ACCESSIBILITY_LABEL, JGONodeAttributeKey.USERINTERACTION_PRESSABLE) { view, box ->
        AccessibilityBinding(view, box)
    }
}
