/*
 * Writes a value to a named variable when executed. The scene's own variable wins; only when the
 * scene lacks the name does the scope attribute matter, with scene scope logging an error and
 * stopping and env scope getting or creating a variable from the repository. Object-typed
 * variables have their value coerced to a map or list first. The monitor then decides the outcome:
 * disabled or reserved env variables are only logged, the env locale variable goes to the locale
 * settings, and every other case goes to the variable monitor.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.monitor.JGOVariableSource
import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.sdk.util.TypeConverter
import com.calreren.sdk.util.toSequenceOrNull
import com.calreren.sdk.actiondata.asString

internal class JGOADSetVariable(val params: ActionParams) : Action {
    private enum class JsVariableScope {
        SCENE,
        ENV;

        companion object {
            /**
             * Null or any other text, in any case, falls back to SCENE; e.g. "Environment" gives
             * ENV, "global" gives SCENE.
             */
            fun fromString(value: String?): JsVariableScope = when {
                "env".equals(value, ignoreCase = true) -> ENV
                "environment".equals(value, ignoreCase = true) -> ENV
                else -> SCENE
            }
        }
    }

    private val scopeParam = params.resolveAttribute(0)
    private val nameParam = params.resolveAttribute(1)
    private val valueParam = params.resolveAttribute(2)

    private fun resolveScope() = JsVariableScope.fromString(scopeParam.asString())

    override suspend fun execute(context: SdkContext) {
        val name = nameParam.asString()
        if (name.isNullOrEmpty()) {
            context.logger.error(TAG) { "Variable name is required" }
            return
        }

        val stateBox = params.box.params.scene.getVariable(name)
        val (monitor, type) = if (stateBox == null) {
            when (resolveScope()) {
                JsVariableScope.SCENE -> {
                    context.logger.error(TAG) {
                        "Scene ${params.box.params.scene} doesn't contain variable named '$name'"
                    }
                    return
                }
                JsVariableScope.ENV -> {
                    // The type used from here on is the returned variable's own type, not the
                    // StringType passed in.
                    context.variableRepository.getOrCreateVariable(
                        name,
                        JGOVariableValueType.StringType,
                        null,
                        true
                    ).let { it to it.type }
                }
            }
        } else stateBox.monitor to stateBox.valueType

        // Only ObjectType coerces: a Map or List is kept, a String is parsed as JSON, anything
        // else becomes a list if it yields a sequence; a failed parse or conversion is reported
        // through fail and leaves null.
        val value = valueParam.getValue(JGONodeAttributeValueType.AnyType)
            ?.let {
                when (type) {
                    JGOVariableValueType.ObjectType -> {
                        val typeConverter = context.typeConverter
                        if (it is Map<*, *> || it is List<*>) {
                            it
                        } else if (it is String) {
                            try {
                                TypeConverter.parseJson(it)
                            } catch (ex: RuntimeException) {
                                typeConverter.fail(it, "map or list", ex)
                                null
                            }
                        } else {
                            it.toSequenceOrNull()?.toList()
                                ?: run {
                                    typeConverter.fail(it, "map or list", null)
                                    null
                                }
                        }
                    }
                    else -> it
                }
            }
        when {
            !monitor.enabled -> {
                context.logger.info(TAG) {
                    "Variable cannot be controlled by content: $monitor"
                }
            }
            // The reserved names only block env-sourced variables; a scene variable with one of
            // these names still goes through the monitor.
            monitor.source == JGOVariableSource.ENV && name in reservedVariableNames -> {
                context.logger.info(TAG) {
                    "Variable cannot be controlled by content: $monitor"
                }
            }
            // A null value leaves the locale unchanged, and the locale variable itself is not
            // updated through the monitor.
            monitor.source == JGOVariableSource.ENV && monitor.name == LOCALE_VAR_NAME -> {
                if (value != null) {
                    context.localeSettings.updateLocale(value.toString())
                }
            }
            else -> {
                // A null value reaches here too, for example after a failed JSON parse.
                context.variableMonitor.update(monitor, type, value)
            }
        }
    }

    /**
     * The value shown is the raw attribute text, not the coerced value execute would write.
     */
    override fun toString(): String {
        return "SET_VARIABLE>" +
            "mVarName=${nameParam.asString()}" +
            ",mValue=${valueParam.asString()}" +
            ",mScope=${resolveScope()}"
    }

    private companion object {
        const val TAG = "JGOADSetVariable"
        val reservedVariableNames = setOf(
            "language_code",
            "country_code"
        )
        const val LOCALE_VAR_NAME = "locale"
    }
}
