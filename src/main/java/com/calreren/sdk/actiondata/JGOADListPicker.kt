/*
 * Shows a list picker dialog built from an options attribute and writes the chosen entry back into
 * boxes. Each execute builds a fresh ListPickerState, which turns positional attributes into
 * parallel label and value lists plus the boxes and properties to read and write. The index box's
 * current value preselects a row. The chosen index then queues a set-layer-property action for the
 * optional label box and one for the target box, and the chosen value is returned.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.actiondata.asString
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.ui.JGODialog
import com.calreren.sdk.util.ValueConversions
import kotlinx.coroutines.withContext

internal class JGOADListPicker(private val params: ActionParams) : Action {

    companion object

    /**
     * Labels and values are parallel lists of equal length, because ListPickerState always appends
     * to both together, so one picked index is valid in either list.
     */
    internal class Options(val labels: List<String>, val values: List<String>)

    override suspend fun execute(context: SdkContext): String? {
        val state = ListPickerState()
        val data = state.options
        /**
         * With no rows, no dialog is shown and execute returns null.
         */
        if (data.labels.isEmpty()) return null
        /**
         * The property is rendered as a JSON string for comparison with the values. List entries
         * are rendered the same way, but plain string entries are stored as given.
         */
        val currentValue = ValueConversions.toJsonString(
            state.indexBox.evaluateAttribute(
                JGONodeAttributeKey.lookupByJsonName(state.indexProperty),
                JGOExpressionContext.EMPTY
            )
        )
        /**
         * The current value is matched against values, not labels. With no match, nothing is
         * preselected.
         */
        val initialIdx = if (currentValue != null) {
            // For example, if values are [v0, v1, v2] and the current value equals v2, the picker
            // opens on row 2.
            data.values.indexOf(currentValue).takeIf { it >= 0 }
        } else {
            null
        }

        // The picker dialog and the following box updates run on the foreground dispatcher.
        return withContext(context.executor.foregroundDispatcher) {
            // Suspends until the dialog yields the chosen row index, which indexes both labels and
            // values.
            val result = context.dialogs.await(
                JGODialog.ListPicker(
                    items = data.labels,
                    initialIndex = initialIdx,
                    title = state.title,
                    trigger = params.box.view
                )
            )

            val labelBox = state.labelBox
            val labelProperty = state.labelProperty
            // The label is written only when both the label box and the label property resolve.
            if (labelBox != null && labelProperty != null) {
                val label = data.labels[result]
                val action = JGOADSetLayerProperty(
                    box = params.box,
                    targetBox = labelBox,
                    targetBoxProperty = labelProperty,
                    value = label
                )
                context.logger.i("JGOADListPicker", null) { "Updating label box..." }
                // The update is queued rather than applied here, so the label update is enqueued
                // ahead of the target update.
                context.actionQueue.enqueueTypedAction(JGOActionType.SET_LAYER_PROPERTY, action)
            }

            val value = data.values[result]
            val action = JGOADSetLayerProperty(
                box = params.box,
                targetBox = state.targetBox,
                targetBoxProperty = state.targetProperty,
                value = value
            )
            context.logger.i("JGOADListPicker", null) { "Updating target box..." }
            context.actionQueue.enqueueTypedAction(JGOActionType.SET_LAYER_PROPERTY, action)
            // The chosen value, not its label, is the result of withContext and therefore of
            // execute.
            value
        }
    }

    override fun toString(): String = "LIST_PICKER"

    /**
     * Attribute 0 gives the options, 1 and 2 the box and property read for preselection, 3 and 4
     * the box and property written with the value, 5 and 6 the optional label destination, and 7
     * the title.
     */
    private inner class ListPickerState {
        val options: Options
        val indexBox: JGOBox
        val indexProperty: String
        val targetBox: JGOBox
        val targetProperty: String
        val labelBox: JGOBox?
        val labelProperty: String?
        val title: String?

        init {
            val optionsAttr = params.resolveAttribute(0)
                .getValue(JGONodeAttributeValueType.ListType)
            val labels = mutableListOf<String>()
            val values = mutableListOf<String>()
            // A missing options attribute or a null entry adds no row.
            optionsAttr?.forEach { item ->
                if (item == null) {
                    return@forEach
                }

                // Entries that are not lists are reported before falling back to plain strings.
                val valueConverter = params.box.params.scene.context.typeConverter
                val list = ValueConversions.toList(item) ?: run {
                    valueConverter.fail(item, "list", null)
                    null
                }
                if (list != null) {
                    // [] gives an empty row, [x] uses x as both label and value, and [label,
                    // value] splits them. Longer lists match no branch and add no row.
                    when (list.size) {
                        0 -> {
                            labels.add("")
                            values.add("")
                        }
                        1 -> {
                            val text = ValueConversions.toJsonString(list[0]) ?: ""
                            labels.add(text)
                            values.add(text)
                        }
                        2 -> {
                            val label = ValueConversions.toJsonString(list[0]) ?: ""
                            val value = ValueConversions.toJsonString(list[1]) ?: ""
                            labels.add(label)
                            values.add(value)
                        }
                    }
                } else if (item is String) {
                    labels.add(item)
                    values.add(item)
                }
            }
            options = Options(labels, values)
            // Boxes fall back to the action's own box, and properties 2 and 4 fall back to "text"
            // when missing or blank.
            indexBox = params.resolveAttribute(1)
                .getValue(JGONodeAttributeValueType.BoxType) ?: params.box
            indexProperty = params.resolveAttribute(2)
                .asString()
                ?.takeIf { it.isNotBlank() } ?: "text"
            targetBox = params.resolveAttribute(3)
                .getValue(JGONodeAttributeValueType.BoxType) ?: params.box
            targetProperty = params.resolveAttribute(4)
                .asString()
                ?.takeIf { it.isNotBlank() } ?: "text"
            labelBox = params.resolveAttribute(5)
                .getValue(JGONodeAttributeValueType.BoxType)
            labelProperty = params.resolveAttribute(6).asString()
            title = params.resolveAttribute(7).asString()
        }
    }
}
