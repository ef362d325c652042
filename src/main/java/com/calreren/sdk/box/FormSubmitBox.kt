/*
 * Form-submit box that reads its submit, success, error and timeout actions and its pin, URL and
 * timeout attributes from the submit model. It exposes those three attributes through keyed lookup
 * in findAttribute, and binding goes through the scrollable layout behaviour.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.ActionParams
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOSubmitBoxModel
import com.calreren.sdk.ui.PositionedView
import com.calreren.sdk.ui.ScrollableLayout
import com.calreren.sdk.ui.ViewBindable
import com.calreren.sdk.util.toBooleanOrNull

class FormSubmitBox(params: JGOBox.Parameters<JGOSubmitBoxModel>):
    FormFieldBox(params),
    ScrollableLayout {
    /**
     * All four actions are tagged with the form cause type.
     */
    val submitAction = ActionParams.fromModel(this, params.spec.submitAction, JGOCauseType.CT_FORM)
    val successAction = ActionParams.fromModel(this, params.spec.successAction, JGOCauseType.CT_FORM)
    val errorAction = ActionParams.fromModel(this, params.spec.errorAction, JGOCauseType.CT_FORM)
    val timeoutAction = ActionParams.fromModel(this,
        params.spec.timeoutAction,
        JGOCauseType.CT_FORM)

    /**
     * Built directly with no evaluator; the model value is parsed as a boolean, and a missing or
     * unparsable value gives false.
     */
    val requirePin = JGONodeAttribute<Boolean, JGOBox>(
        this,
        JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_REQUIREPIN,
        JGONodeAttributeValueType.BooleanType,
        null,
        params.spec.requirePin?.value.toBooleanOrNull() ?: false)

    val url = createAttribute<String?>(
        model = params.spec.url,
        key = JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_URL,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null)

    /**
     * Unsigned integer, 30 when the model gives none.
     */
    val timeout = createAttribute<Int>(
        model = params.spec.timeout,
        key = JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_TIMEOUT,
        type = JGONodeAttributeValueType.UIntType,
        defaultValue = 30)

    /**
     * Keys this box owns resolve to its own fields; any other key goes to the superclass lookup.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        return when (attrKey) {
            JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_REQUIREPIN -> requirePin
            JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_URL -> url
            JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_TIMEOUT -> timeout
            else -> super.findAttribute(attrKey)
        }
    }

    /**
     * The qualified super picks ScrollableLayout's bindView.
     */
    override fun bindView(view: PositionedView) = super<ScrollableLayout>.bindView(view)
}
