package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.network.models.JGOValueModel
import nodeattributes.bindModelAttribute

/**
 * Binds a variable's default value to its model and listens for changes to it; the current value
 * is tracked through monitor.
 */
class VariableBox2<T>(
    val scene: JGOScene,
    val monitor: Variable<out Any?>,
    val valueType: JGOVariableValueType<T>,
    val variableId: Long,
    model: JGOValueModel?
) : AttributeHolder() {
    /**
     * Logging goes through the monitor's context rather than the scene's.
     */
    override val env: LoggerContext get() = monitor.context.env

    val defaultValue = bindModelAttribute(
        model, JGONodeAttributeKey.VARIABLE_DEFAULTVALUE, scene.context.sizeResolver
    )

    override fun onAttributeChanged(attrKey: JGONodeAttributeKey, value: Any?) {
        // Changes that arrive after destroy are dropped.
        if (destroyed) return
        when (attrKey) {
            // Only a change to the default value matters here; every other key is ignored.
            JGONodeAttributeKey.VARIABLE_DEFAULTVALUE -> {
                // reset the raw default value
                defaultValue.setRawValue(null)
            }
            else -> { /* no-op */
            }
        }
    }
}
