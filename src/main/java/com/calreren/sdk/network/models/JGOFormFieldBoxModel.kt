package com.calreren.sdk.network.models

import kotlinx.serialization.Serializable

/**
 * Model of a form field (hiddenfield), and the base of the other form field models.
 */
@Serializable
open class JGOFormFieldBoxModel : JGOAbstractBoxModel() {
    var formId: JGOValueModel? = null
    var formFieldId: JGOValueModel? = null
    var defaultValue: JGOValueModel? = null
    var rollbackValue: JGOValueModel? = null
    var enabled: JGOValueModel? = null
}
