/*
 * Models a signature field whose stroke width range comes from the spec and whose blank flag
 * follows the drawing lifecycle. The flag starts true, turns false once onDraw runs and returns to
 * true when the view is unbound, so it reflects what the currently bound view has drawn.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.SIGNATURE_IS_BLANK
import com.calreren.sdk.box.params.JGONodeAttributeKey.SIGNATURE_MAX_LINE_WIDTH
import com.calreren.sdk.box.params.JGONodeAttributeKey.SIGNATURE_MIN_LINE_WIDTH
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOSignatureBoxModel
import com.calreren.sdk.ui.DrawableContainer
import com.calreren.sdk.ui.SelectableView

internal class SignatureBox(parameters: Parameters<JGOSignatureBoxModel>) : JGOBox(parameters), DrawableContainer {
    /**
     * Both widths use an unsigned float type; without a spec value they default to 1 and 4.
     */
    val minLineWidth = bindAttribute(
        model = parameters.spec.minLineWidth,
        key = JGONodeAttributeKey.SIGNATURE_MIN_LINE_WIDTH,
        type = JGONodeAttributeValueType.UFLOAT_TYPE,
        defaultValue = 1f
    )

    val maxLineWidth = bindAttribute(
        model = parameters.spec.maxLineWidth,
        key = JGONodeAttributeKey.SIGNATURE_MAX_LINE_WIDTH,
        type = JGONodeAttributeValueType.UFLOAT_TYPE,
        defaultValue = 4f
    )

    /**
     * Created rather than bound, so its value comes from onDraw and unbindView rather than from
     * the spec.
     */
    val isBlank = createAttribute(
        key = JGONodeAttributeKey.SIGNATURE_IS_BLANK,
        type = JGONodeAttributeValueType.BooleanType,
        defaultValue = true
    )

    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        return when (attrKey) {
            SIGNATURE_MIN_LINE_WIDTH -> minLineWidth
            SIGNATURE_MAX_LINE_WIDTH -> maxLineWidth
            SIGNATURE_IS_BLANK -> isBlank
            else -> super.findAttribute(attrKey)
        }
    }

    override fun unbindView() {
        view = null
        isBlank.value = true
    }

    override fun bindView(view: SelectableView) {
        super.bindView(view)
    }

    override fun onDraw() {
        isBlank.value = false
    }
}
