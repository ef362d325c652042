/*
 * Boolean switch box: its value is kept as the string "true" or "false", set through edits and
 * refresh calls, with four optional colour attributes for thumb and track in on and off states.
 * Its content size is that of an empty box from the layout measurement, and views bind through
 * RefreshableContainer.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOSwitchBoxModel
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.CheckableView
import com.calreren.sdk.ui.RefreshableContainer
import com.calreren.sdk.ui.ViewBindable
import com.calreren.sdk.util.Color2
import com.calreren.sdk.util.toBooleanOrNull

class SwitchBox(params: JGOBox.Parameters<JGOSwitchBoxModel>) :
    EditableFormFieldBox(params),
    RefreshableContainer {
    /**
     * Resolved colours for the four switch parts; the attributes below hold them as raw strings.
     */
    data class Style(
        val onThumbColor: Color2,
        val offThumbColor: Color2,
        val onTrackColor: Color2,
        val offTrackColor: Color2)

    /**
     * Each colour attribute defaults to null when the model leaves it out.
     */
    val onThumbColor = createAttribute<String?>(
        model = params.spec.onThumbColor,
        key = JGONodeAttributeKey.SWITCHBOX_ON_THUMB_COLOR,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null)

    val offThumbColor = createAttribute<String?>(
        model = params.spec.offThumbColor,
        key = JGONodeAttributeKey.SWITCHBOX_OFF_THUMB_COLOR,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null)

    val onTrackColor = createAttribute<String?>(
        model = params.spec.onTrackColor,
        key = JGONodeAttributeKey.SWITCHBOX_ON_TRACK_COLOR,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null)

    val offTrackColor = createAttribute<String?>(
        model = params.spec.offTrackColor,
        key = JGONodeAttributeKey.SWITCHBOX_OFF_TRACK_COLOR,
        type = JGONodeAttributeValueType.StringType,
        defaultValue = null)

    /**
     * Size ignores the inset and context, taking a fresh empty box's dimensions.
     */
    override fun provideContentHeight(
        size: JGOInsetAttribute,
        context: JGOExpressionContext
    ) = params.scene.context.layoutMeasurement.createEmptyBox().height

    override fun provideContentWidth(
        size: JGOInsetAttribute,
        context: JGOExpressionContext
    ) = params.scene.context.layoutMeasurement.createEmptyBox().width

    override fun findAttribute(attrKey: JGONodeAttributeKey): JGONodeAttribute<*, *>? {
        return when (attrKey) {
            JGONodeAttributeKey.SWITCHBOX_ON_THUMB_COLOR -> onThumbColor
            JGONodeAttributeKey.SWITCHBOX_OFF_THUMB_COLOR -> offThumbColor
            JGONodeAttributeKey.SWITCHBOX_ON_TRACK_COLOR -> onTrackColor
            JGONodeAttributeKey.SWITCHBOX_OFF_TRACK_COLOR -> offTrackColor
            else -> super.findAttribute(attrKey)
        }
    }

    /**
     * Null becomes "false" and a parsable "true" stays "true"; anything toBooleanOrNull rejects
     * also becomes "false".
     */
    override fun transformValue(value: String?): String = (value.toBooleanOrNull() ?: false).toString()

    override fun bindView(view: CheckableView) = super<RefreshableContainer>.bindView(view)

    /**
     * A refresh state change writes the switch value, so refreshing true edits it to "true".
     */
    override fun setRefreshing(refreshing: Boolean) = editValue(refreshing.toString())
}
