/*
 * Registers three text box handlers on a binding scope: one for the foreground color alone, one
 * for the font, content and layout attributes, and one for the four shadow values.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOTextBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

/**
 * Text box bindings: text color, text parameters and shadow.
 */
internal object JGOViewBindingsBindingsMap1_6 : Function1<JGOViewBindings.BindingScope<JGOTextBox, TextBoxHandle>, Unit> {
    override fun invoke(scope: JGOViewBindings.BindingScope<JGOTextBox, TextBoxHandle>) {
        scope.bind(JGONodeAttributeKey.BOX_FG_COLOR,
            JGOViewBindingsBindingsMap1_6_1)
        // BOX_FG_COLOR appears in this call as well as in the first one, so that key is bound to
        // both the color handler and the text parameter handler.
        scope.bind(JGONodeAttributeKey.FONT_FAMILY,
            JGONodeAttributeKey.FONT_SIZE,
            JGONodeAttributeKey.FONT_STYLE,
            JGONodeAttributeKey.FONT_WEIGHT,
            JGONodeAttributeKey.FONT_VARIANT,
            JGONodeAttributeKey.TEXTBOX_TEXT,
            JGONodeAttributeKey.TEXTBOX_MARKUP_SUPPORT,
            JGONodeAttributeKey.BOX_MAXLENGTH,
            JGONodeAttributeKey.TEXTBOX_TEXT_TRANSFORM,
            JGONodeAttributeKey.TEXTBOX_LETTER_SPACING,
            JGONodeAttributeKey.TEXTBOX_LINE_HEIGHT,
            JGONodeAttributeKey.TEXTBOX_TEXT_ALIGN,
            JGONodeAttributeKey.TEXTBOX_TEXT_DECORATION,
            JGONodeAttributeKey.BOX_FG_COLOR,
            JGOViewBindingsBindingsMap1_6_2)
        // Grouping the four shadow keys means that changing a single offset still re-reads the
        // radius and the color.
        scope.bind(
            JGONodeAttributeKey.TEXTBOX_SHADOW_X,
            JGONodeAttributeKey.TEXTBOX_SHADOW_Y,
            JGONodeAttributeKey.TEXTBOX_SHADOW_RADIUS,
            JGONodeAttributeKey.TEXTBOX_SHADOW_COLOR,
            JGOViewBindingsBindingsMap1_6_3
        )
    }
}
