/*
 * Applies one attribute change to a target box when executed. Both constructors reduce to a
 * trigger box plus a lambda that builds Params, and that lambda runs anew on every execute and
 * every toString, so the parameter-based path re-resolves its attributes each time. execute stops
 * without effect when the target is null (logging a warning), destroyed, the key is NONE, or the
 * value is null.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.actiondata.asString

internal class JGOADSetLayerProperty private constructor(
    private val triggerBox: JGOBox,
    private val paramsProvider: () -> Params
) : Action {

    internal data class Params(
        val targetBox: JGOBox?,
        val property: JGONodeAttributeKey,
        val value: Any?
    )

    /**
     * Attribute 0 gives the target box, 1 the property key text, 2 the value of any type; none of
     * these are read until the provider is called.
     */
    constructor(
        params: ActionParams
    ) : this(
        triggerBox = params.box,
        paramsProvider = {
            val targetBox = params.resolveAttribute(0).getValue(JGONodeAttributeValueType.BoxType)
            val property = JGONodeAttributeKey.parseAttributeKey(params.resolveAttribute(1).asString())
            val value = params.resolveAttribute(2).getValue(JGONodeAttributeValueType.AnyType)
            Params(
                targetBox = targetBox,
                property = property,
                value = value
            )
        }
    )

    constructor(
        box: JGOBox,
        targetBox: JGOBox,
        targetBoxProperty: String?,
        value: Any?
    ) : this(
        triggerBox = box,
        paramsProvider = {
            Params(
                targetBox = targetBox,
                property = JGONodeAttributeKey.parseAttributeKey(targetBoxProperty),
                value = value
            )
        }
    )

    override fun toString(): String {
        // Printing re-runs the provider, so a parameter-based instance re-resolves all three
        // attributes just to build this string.
        val params = paramsProvider()
        return "SET_LAYER_PROPERTY>" +
            "triggerBox=$triggerBox," +
            "targetBox=${params.targetBox}," +
            "property=${params.property}," +
            "value=${params.value}"
    }

    override suspend fun execute(context: SdkContext) {
        val params = paramsProvider()
        val root = params.targetBox
        if (root == null) {
            context.logger.warn(TAG) { "Target box is null" }
            return
        }
        if (root.destroyed) return
        // A null value is skipped rather than passed on, so this action can set a property but
        // never clear it.
        if (params.property != JGONodeAttributeKey.NONE) {
            params.value?.let { root.onAttributeChanged(params.property, it) }
        }
    }

    companion object {
        private const val TAG = "JGOADSetLayerProperty"
    }
}
