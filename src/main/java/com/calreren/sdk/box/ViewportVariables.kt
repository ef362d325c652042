/*
 * Creates the viewport and device instance variables in the variable repository as it is
 * constructed, in declaration order, each with a default of zero, one or false. It keeps the ones
 * others update as fields. As a size resolver it reports width and height by evaluating those
 * variables, so its sizes follow whatever values are written into them. updateWideMode derives the
 * landscape and wide-mode flags from a caller's flag and the current width.
 */
package com.calreren.sdk.box

import com.calreren.sdk.infra.JGOLogger
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.ValueConversions

class ViewportVariables(
    logger: JGOLogger,
    repository: JGOVariableRepository
) : JGOSizeResolver {

    val softKeyboardVisible = repository.createInstanceVariable(
        "softKeyboardVisible",
        JGOVariableValueType.BooleanType,
        false
    )

    // Registered for expressions only; not read here
    init {
        repository.createInstanceVariable(
            "left",
            JGOVariableValueType.NumberType,
            0
        )
    }

    init {
        repository.createInstanceVariable(
            "top",
            JGOVariableValueType.NumberType,
            0
        )
    }

    val width = repository.createInstanceVariable(
        "width",
        JGOVariableValueType.NumberType,
        0f
    )

    val height = repository.createInstanceVariable(
        "height",
        JGOVariableValueType.NumberType,
        0f
    )

    /**
     * density returns this same variable, so writing either one writes the other.
     */
    val scalingFactor = repository.createInstanceVariable(
        "scalingFactor",
        JGOVariableValueType.NumberType,
        1f
    )

    val fontScale = repository.createInstanceVariable(
        "fontScale",
        JGOVariableValueType.NumberType,
        1f
    )

    val statusBarHeight = repository.createInstanceVariable(
        "statusBarHeight",
        JGOVariableValueType.NumberType,
        0f
    )

    val insetTop = repository.createInstanceVariable(
        "insetTop",
        JGOVariableValueType.NumberType,
        0f
    )

    val insetBottom = repository.createInstanceVariable(
        "insetBottom",
        JGOVariableValueType.NumberType,
        0f
    )

    val insetLeft = repository.createInstanceVariable(
        "insetLeft",
        JGOVariableValueType.NumberType,
        0f
    )

    val insetRight = repository.createInstanceVariable(
        "insetRight",
        JGOVariableValueType.NumberType,
        0f
    )

    val isIphoneX = repository.createInstanceVariable(
        "is_iphone_x",
        JGOVariableValueType.BooleanType,
        false
    )

    val isLandscape = repository.createInstanceVariable(
        "isLandscape",
        JGOVariableValueType.BooleanType,
        false
    )

    // The main layout sets it for a portrait width of at least 1024dp.
    val isTablet =
        repository.createInstanceVariable(
            "isTablet",
            JGOVariableValueType.BooleanType,
            false
        )

    val isWideMode = repository.createInstanceVariable(
        "isWideMode",
        JGOVariableValueType.BooleanType,
        false
    )

    val navBarStart = repository.createInstanceVariable(
        "navBarStart",
        JGOVariableValueType.NumberType,
        0f
    )

    val navBarVisible = repository.createInstanceVariable(
        "navBarVisible",
        JGOVariableValueType.BooleanType,
        false
    )

    /** The display density, written by the activity. */
    val density get() = scalingFactor

    /**
     * Returns null when the value cannot be read as a Float, whereas the size resolvers fall back
     * to zero.
     */
    fun readFontScale(context: JGOExpressionContext): Float? {
        return ValueConversions.toFloatOrNull(fontScale.evaluate(context))
    }

    /**
     * An unreadable value yields 0f rather than null, so layout always gets a number.
     */
    override fun resolveWidth(context: JGOExpressionContext): Float =
        ValueConversions.toFloatOrNull(width.evaluate(context)) ?: 0f

    fun updateWideMode(scaling: Boolean) {
        isLandscape.setValue(scaling, true, true)
        // For example, flag true and width 1200 sets both flags true; width 800 leaves wide mode
        // false; flag false clears both, whatever the width. The width is read with an empty
        // expression context.
        isWideMode.setValue(scaling && resolveWidth(JGOExpressionContext.EMPTY) >= 1024f, true, true)
    }

    /**
     * Same fallback as resolveWidth: an unreadable height counts as 0f.
     */
    override fun resolveHeight(context: JGOExpressionContext): Float =
        ValueConversions.toFloatOrNull(height.evaluate(context)) ?: 0f

    companion object {
    }
}
