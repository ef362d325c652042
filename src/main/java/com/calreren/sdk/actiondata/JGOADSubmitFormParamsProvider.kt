package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.FormSubmitBox
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Each call resolves the attributes again.
 */
internal class JGOADSubmitFormParamsProvider(private val params: ActionParams) : () -> JGOADSubmitForm.Params {
    override fun invoke(): JGOADSubmitForm.Params {
        // First argument is the box (if present), otherwise the action's own box
        val box = params.resolveAttribute(0)
            .getValue(JGONodeAttributeValueType.BoxType) ?: params.box
        // Second argument is timeout in seconds
        val timeout = params.resolveAttribute(1)
            .asInt()?.toDuration(DurationUnit.SECONDS)
        // A box that is not a FormSubmitBox becomes null, so the submit is skipped. A timeout of
        // 30 gives 30 seconds, and a missing one gives null.
        return JGOADSubmitForm.Params(box = box as? FormSubmitBox, timeout = timeout)
    }
}

internal typealias SubmitFormParamsProvider = JGOADSubmitFormParamsProvider
