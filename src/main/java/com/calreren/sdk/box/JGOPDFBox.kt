/*
 * Represents a PDF document as a box with three model-bound attributes: the document URI, the
 * orientation and a continuous flag. findAttribute exposes these three attributes by key, and
 * render binds the box to a text input view.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.*
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOPDFBoxModel
import com.calreren.sdk.ui.View2
import com.calreren.sdk.ui.TextInputView
import com.calreren.sdk.ui.TextInputContainer

internal class JGOPDFBox(
    context: JGOBox.Parameters<JGOPDFBoxModel>,
) : JGOBox(context), TextInputContainer {
    val documentUri: JGONodeAttribute<String?, JGOBox> = createAttribute(
        model = context.spec.documentUri,
        key = PDF_DOCUMENT_URI,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null,
    )
    /**
     * Orientation is read from JSON through getJsonValue, and it falls back to VERTICAL when the
     * model gives no value.
     */
    val orientation: JGONodeAttribute<JGOLayoutDirection, JGOBox> = JGONodeAttributeValueType.EnumType(
        JGOLayoutDirection.values(),
        JGOLayoutDirection::getJsonValue,
        JGOLayoutDirection.VERTICAL,
    ).let { type ->
        createAttribute(
            model = context.spec.orientation,
            key = BOX_ORIENTATION,
            type = type,
            defaultValue = type.defaultValue(),
        )
    }
    /**
     * When the model gives no value, this falls back to the default of the boolean attribute type.
     */
    val continuous: JGONodeAttribute<Boolean, JGOBox> = createAttribute(
        key = PDF_CONTINUOUS,
        model = context.spec.continuous,
        type = JGONodeAttributeValueType.BooleanType,
        defaultValue = JGONodeAttributeValueType.BooleanType.defaultValue(),
    )

    /**
     * Maps the three PDF keys to their attributes and passes every other key to the base box.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        PDF_DOCUMENT_URI -> documentUri
        BOX_ORIENTATION -> orientation
        PDF_CONTINUOUS -> continuous
        else -> super.findAttribute(attrKey)
    }

    /**
     * The view must be a TextInputView; otherwise the cast throws ClassCastException before any
     * binding happens.
     */
    fun render(view: View2) {
        bindView(view as TextInputView)
    }
}
