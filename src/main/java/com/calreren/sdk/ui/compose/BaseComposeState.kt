/*
 * Holds a view's shared display properties as Compose mutable state, so composables that read
 * these holders recompose when the View2 setters write new values. Each setter stores its
 * arguments into one or two holders with no checks, and the setters are final so subclasses can
 * only add state for their own view kinds. Colours start white, padding and rotation start at
 * zero, alpha at 1.0, the view starts visible, and the nullable holders start null until set.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.runtime.mutableStateOf
import com.calreren.sdk.box.params.Corners
import com.calreren.sdk.ui.BorderParams
import com.calreren.sdk.ui.JGOAccessibilityTraits
import com.calreren.sdk.ui.Layout
import com.calreren.sdk.ui.Lifecycle2
import com.calreren.sdk.ui.View2
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.DefaultColors

open class BaseComposeState<T : Lifecycle2>(
    val viewModel: T
) : View2 {

    val accessibilityInfo = mutableStateOf<Layout?>(null)
    val accessibilityHint = mutableStateOf<BorderParams?>(null)
    val visible = mutableStateOf(true)
    val backgroundColor = mutableStateOf(DefaultColors.WHITE)
    val borderColor = mutableStateOf(DefaultColors.WHITE)
    val padding = mutableStateOf<Corners?>(Corners(0F, 0F, 0F, 0F))
    val focusable = mutableStateOf(false)
    val pressed = mutableStateOf(false)
    val alpha = mutableStateOf(1.0)
    val cornerRadius = mutableStateOf(0F)
    val hidden = mutableStateOf(false)
    val rotation = mutableStateOf(0.0)
    val accessibilityTraits = mutableStateOf<JGOAccessibilityTraits?>(null)

    /**
     * Returns the layout last passed to setConstraints, or null before any call.
     */
    fun getContent() = accessibilityInfo.value

    fun getBorderColorValue() = borderColor.value

    /**
     * Reads the inverse of the last setHidden argument, so it is true before any call and false
     * after setHidden(true).
     */
    val isVisible: Boolean get() = visible.value

    final override fun setRotation(rotation: Double) {
        this.rotation.value = rotation
    }
    /**
     * The tap colour is stored as the background colour.
     */
    final override fun setOnTap(color: Color2) {
        backgroundColor.value = color
    }

    final override fun setHidden(hidden: Boolean) {
        // Stores the inverse, so setHidden(true) writes false into visible.
        visible.value = !hidden
    }

    final override fun setParams(corners: Corners?) {
        padding.value = corners
    }

    /**
     * The long-press colour is stored as the border colour.
     */
    final override fun setOnLongPress(color: Color2) {
        borderColor.value = color
    }

    final override fun setClipping(clipX: Boolean, clipY: Boolean) {
        // clipX goes to focusable and clipY to pressed, both written in the one call.
        focusable.value = clipX
        pressed.value = clipY
    }

    final override fun setConstraints(layout: Layout?, border: BorderParams?) {
        // The layout and border arguments are written together, so passing null for one clears
        // that holder.
        accessibilityInfo.value = layout
        accessibilityHint.value = border
    }

    final override fun setAccessibilityTraits(traits: JGOAccessibilityTraits?) {
        accessibilityTraits.value = traits
    }

    final override fun setOpacity(opacity: Float) {
        // Widened from Float to Double to match the alpha holder's type; for example 0.5F is
        // stored as 0.5.
        alpha.value = opacity.toDouble()
    }
}
