/*
 * Switches the lifecycle to the property whose code comes from the first parameter, with a scene
 * id from the second. A blank code and an unknown property both stop early after logging.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asSceneId
import com.calreren.sdk.actiondata.asString
import property.PropertyCode

/**
 * Changes a property
 */
internal class JGOADChangeProperty(val params: JGOActionParams) : JGOActionData {
    override suspend fun execute(context: JGOActionContext) {
        val changeTo = params.resolveAttribute(0).asString()
        val sceneId = params.resolveAttribute(1).asSceneId()
        if (changeTo.isNullOrBlank()) {
            context.logger.debug("JGOADChangeProperty", null) { "No property specified" }
            return
        }

        val property = context.propertyManager.getProperty(PropertyCode(changeTo))
        if (property == null) {
            context.logger.warn("JGOADChangeProperty", null) { "Property not found: $changeTo" }
            return
        }

        // The scene id is passed unchecked, so it may be null.
        context.lifecycle.changeProperty(property, sceneId, null)
    }

    override fun toString() = "CHANGE_PROPERTY"
}
