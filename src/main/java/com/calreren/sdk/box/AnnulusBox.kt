/*
 * Models a ring-shaped box. It binds its arc, radius, thickness, start angle, cap rounding, color
 * and animation attributes from the model spec, each with a fallback default. Lookups by key go
 * through findAttribute, which passes any key it does not own to the base class. Raw updates
 * arrive in onAttributeChanged: arc and start angle are parsed and routed to the scene animator,
 * and every other key takes the base path.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.box.params.with
import com.calreren.sdk.network.models.JGOAnnulusBoxModel
import com.calreren.sdk.ui.View2
import com.calreren.sdk.ui.CollectionContainer
import com.calreren.sdk.ui.CollectionView
import com.calreren.sdk.ui.ViewBindable

class AnnulusBox(b: JGOBox.Parameters<JGOAnnulusBoxModel>) : JGOBox(b), CollectionContainer {

    val animateChanges = JGOBox.bindDefaultAttribute(this, b.spec.animateChanges, JGONodeAttributeKey.ANNULUSBOX_ANIMATE_CHANGES, JGONodeAttributeValueType.UDOUBLE_TYPE)
    val arc = JGOBox.bindDefaultAttribute(this, b.spec.arc, JGONodeAttributeKey.ANNULUSBOX_ARC, arcSpec)
    val color = bindAttribute(b.spec.color, JGONodeAttributeKey.BOX_COLOR, JGONodeAttributeValueType.StringType, "#000000")
    val endCapRounding = bindAttribute(b.spec.endCapRounding, JGONodeAttributeKey.ANNULUSBOX_END_CAP_ROUNDING, JGONodeAttributeValueType.BooleanType, false)
    val radius = JGOBox.bindDefaultAttribute(this, b.spec.radius, JGONodeAttributeKey.ANNULUSBOX_RADIUS, radiusSpec)
    val startAngle = JGOBox.bindDefaultAttribute(this, b.spec.startAngle, JGONodeAttributeKey.ANNULUSBOX_START_ANGLE, startAngleSpec)
    val startCapRounding = bindAttribute(b.spec.startCapRounding, JGONodeAttributeKey.ANNULUSBOX_START_CAP_ROUNDING, JGONodeAttributeValueType.BooleanType, false)
    val thickness = JGOBox.bindDefaultAttribute(this, b.spec.thickness, JGONodeAttributeKey.ANNULUSBOX_THICKNESS, thicknessSpec)

    /**
     * The cast requires a CollectionView; passing any other View2 throws ClassCastException before
     * binding starts.
     */
    fun render(view: View2) {
        bindView(view as CollectionView)
    }

    /**
     * Keys not listed here fall through to the base class, so shared box attributes stay reachable
     * through this lookup.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? = when (attrKey) {
        JGONodeAttributeKey.ANNULUSBOX_ARC -> arc
        JGONodeAttributeKey.BOX_COLOR -> color
        JGONodeAttributeKey.ANNULUSBOX_RADIUS -> radius
        JGONodeAttributeKey.ANNULUSBOX_START_ANGLE -> startAngle
        JGONodeAttributeKey.ANNULUSBOX_START_CAP_ROUNDING -> startCapRounding
        JGONodeAttributeKey.ANNULUSBOX_END_CAP_ROUNDING -> endCapRounding
        JGONodeAttributeKey.ANNULUSBOX_THICKNESS -> thickness
        JGONodeAttributeKey.ANNULUSBOX_ANIMATE_CHANGES -> animateChanges
        else -> super.findAttribute(attrKey)
    }

    // Arc and start angle changes are handed to the scene's animator instead of being applied directly.
    override fun onAttributeChanged(attrKey: JGONodeAttributeKey, newRawValue: Any?) {
        // Stops updates for a destroyed box from reaching either the animator or the base handler.
        if (destroyed) return
        when(attrKey) {
            JGONodeAttributeKey.ANNULUSBOX_ARC -> {
                // The raw value is parsed with the arc's own type in stateScope and must come back
                // as a Number, so a parsed 180 reaches the animator as 180.0.
                params.scene.services.animator.animateAnnulus(
                    this,
                    attrKey,
                    (arc.valueType.parseWithContext(newRawValue, stateScope) as Number).toDouble()
                )
            }
            // Follows the same path as the arc, but parses the value with the start angle's type.
            JGONodeAttributeKey.ANNULUSBOX_START_ANGLE -> {
                params.scene.services.animator.animateAnnulus(
                    this,
                    attrKey,
                    (startAngle.valueType.parseWithContext(newRawValue, stateScope) as Number).toDouble()
                )
            }
            else -> super.onAttributeChanged(attrKey, newRawValue)
        }
    }

    /**
     * Each entry pairs the finite-double type with the default that the matching
     * bindDefaultAttribute call above uses, such as 11.0 for radius and 5.0 for thickness.
     */
    private companion object {
        val startAngleSpec = JGONodeAttributeValueType.FINITE_DOUBLE_TYPE with 0.0
        val thicknessSpec = JGONodeAttributeValueType.FINITE_DOUBLE_TYPE with 5.0
        val radiusSpec = JGONodeAttributeValueType.FINITE_DOUBLE_TYPE with 11.0
        val arcSpec = JGONodeAttributeValueType.FINITE_DOUBLE_TYPE with 360.0
    }
}
