/*
 * A barcode box that binds its format, data, color and max-brightness attributes from the model
 * and hands them out by key through findAttribute. It stays registered with the scene's brightness
 * tracker only while max brightness is on and the box is visible in the tree. That registration is
 * checked again when the max-brightness attribute is invalidated or child visibility changes, and
 * it is dropped on destroy. render binds a BarcodeView.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.network.models.JGOBarcodeBoxModel
import com.calreren.sdk.ui.BarcodeContainer
import com.calreren.sdk.ui.BarcodeView
import com.calreren.sdk.ui.View2
import com.calreren.sdk.ui.ViewBindable

class BarcodeBox(
    params: JGOBox.Parameters<JGOBarcodeBoxModel>,
) : JGOBox(params), BarcodeContainer {

    /**
     * Format and data have no default, so they stay null until the model supplies them; color
     * falls back to black.
     */
    val formatAttribute = bindAttribute(
        model = params.spec.format,
        key = com.calreren.sdk.box.params.JGONodeAttributeKey.BARCODEBOX_FORMAT,
        type = com.calreren.sdk.box.params.JGONodeAttributeValueType.StringType,
        defaultValue = null
    )

    val dataAttribute = bindAttribute(
        model = params.spec.data,
        key = com.calreren.sdk.box.params.JGONodeAttributeKey.BARCODEBOX_DATA,
        type = com.calreren.sdk.box.params.JGONodeAttributeValueType.StringType,
        defaultValue = null
    )

    val colorAttribute = bindAttribute(
        model = params.spec.color,
        key = com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_COLOR,
        type = com.calreren.sdk.box.params.JGONodeAttributeValueType.StringType,
        defaultValue = "#000000"
    )

    val maxBrightnessAttribute = bindAttribute(
        model = params.spec.maxBrightness,
        key = com.calreren.sdk.box.params.JGONodeAttributeKey.BARCODEBOX_MAX_BRIGHTNESS,
        type = com.calreren.sdk.box.params.JGONodeAttributeValueType.BooleanType,
        defaultValue = false
    )

    // Registered with the brightness tracker only while max brightness is on and the box is visible
    private fun updateBrightnessRegistration() {
        val enabled: Boolean = maxBrightnessAttribute.value
        val brightness = params.scene.context.brightness
        // Registering also raises hasBoxes. When either condition fails the box is removed, so
        // turning the flag off and hiding the box both unregister it.
        if (enabled && isVisibleInTree()) {
            brightness.boxes.add(this)
            brightness.hasBoxes.value = true
        } else {
            brightness.removeBox(this)
        }
    }

    override fun destroy() {
        super.destroy()
        // Called whether or not the box was registered, so destroy does not depend on the current
        // flag or visibility.
        params.scene.context.brightness.removeBox(this)
    }

    override fun findAttribute(attrKey: com.calreren.sdk.box.params.JGONodeAttributeKey): JGONodeAttribute<*, *>? =
        when (attrKey) {
            com.calreren.sdk.box.params.JGONodeAttributeKey.BARCODEBOX_FORMAT -> formatAttribute
            com.calreren.sdk.box.params.JGONodeAttributeKey.BARCODEBOX_DATA -> dataAttribute
            com.calreren.sdk.box.params.JGONodeAttributeKey.BOX_COLOR -> colorAttribute
            com.calreren.sdk.box.params.JGONodeAttributeKey.BARCODEBOX_MAX_BRIGHTNESS -> maxBrightnessAttribute
            else -> super.findAttribute(attrKey)
        }

    fun render(view: View2) {
        // The cast throws ClassCastException when given any other View2.
        bindView(view as BarcodeView)
    }

    override fun invalidateAttribute(
        key: com.calreren.sdk.box.params.JGONodeAttributeKey,
        strokeChanged: Boolean
    ) {
        super.invalidateAttribute(key, strokeChanged)
        // Only the max-brightness key can change registration; other keys stop at the superclass.
        if (key == com.calreren.sdk.box.params.JGONodeAttributeKey.BARCODEBOX_MAX_BRIGHTNESS) {
            updateBrightnessRegistration()
        }
    }

    override fun invalidateChildVisibility() {
        updateBrightnessRegistration()
        super.invalidateChildVisibility()
    }
}
