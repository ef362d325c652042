package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.monitor.Variable
import com.calreren.sdk.network.models.JGOValueModel
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.monitor.JGOVariableSource
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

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
    override val env: LoggerContext get() = monitor.context.nodeContext

    val defaultValue = bindModelAttribute(
        model, JGONodeAttributeKey.VARIABLE_DEFAULTVALUE, scene.context
    )

    /** The template's ttl for the variable; JGOScene passes it in seconds as variableId. */
    val ttl: Duration get() = variableId.seconds

    /** A scene instance variable (source none) lives only in its scene and has no remote time. */
    val isLocal: Boolean get() = monitor.source == JGOVariableSource.NONE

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

/**
 * An untyped attribute bound to a model value: a string with a leading caret is an expression
 * evaluated on each read, anything else is the value itself.
 */
private fun AttributeHolder.bindModelAttribute(
    model: JGOValueModel?,
    key: JGONodeAttributeKey,
    dependencies: BoxDependencies
): JGONodeAttribute<Any?, AttributeHolder> = createExpressionAttribute(model, key, dependencies.expressionParser)
