/*
 * Extends the form field model, so a slider also carries formId, formFieldId, defaultValue,
 * rollbackValue and enabled; its own properties cover thumb and track look, value range,
 * orientation and steps.
 */
package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of the slider.
 */
@Serializable
class JGOSliderBoxModel : JGOFormFieldBoxModel() {
    var thumbRadius: JGOValueModel? = null
    var trackHeight: JGOValueModel? = null
    var thumbColor: JGOValueModel? = null
    var minimumTrackColor: JGOValueModel? = null
    var maximumTrackColor: JGOValueModel? = null
    var minimumValue: JGOValueModel? = null
    var maximumValue: JGOValueModel? = null
    var orientation: JGOValueModel? = null
    var steps: JGOValueModel? = null
}
