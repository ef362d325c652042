/*
 * Image box that keeps zoom and pan as node attributes reachable by key through findAttribute.
 * setTransform writes all three and saves instance state, which createInstanceState snapshots from
 * the current values; restoring replays a saved snapshot through setTransform and sets
 * stateRestored.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.network.models.JGOImageBoxModel
import com.calreren.sdk.ui.BackgroundView
import com.calreren.sdk.ui.GridView

internal class ZoomableImageBox(params: JGOBox.Parameters<JGOImageBoxModel>) :
    JGOImageBox(params), GridView {
    /**
     * Zoom starts at 1 and uses the plain float type, while both pan values start at 0 and use the
     * finite float type.
     */
    val zoomAttr: JGONodeAttribute<Float, JGOBox> =
        createUnboundAttribute(JGONodeAttributeKey.IMAGEBOX_ZOOM, JGONodeAttributeValueType.FloatType, 1f)
    val panXAttr: JGONodeAttribute<Float, JGOBox> =
        createUnboundAttribute(JGONodeAttributeKey.IMAGEBOX_PAN_X, JGONodeAttributeValueType.FINITE_FLOAT_TYPE, 0f)
    val panYAttr: JGONodeAttribute<Float, JGOBox> =
        createUnboundAttribute(JGONodeAttributeKey.IMAGEBOX_PAN_Y, JGONodeAttributeValueType.FINITE_FLOAT_TYPE, 0f)
    var stateRestored: Boolean = false

    override fun findAttribute(attrKey: JGONodeAttributeKey) = when (attrKey) {
        JGONodeAttributeKey.IMAGEBOX_ZOOM -> zoomAttr
        JGONodeAttributeKey.IMAGEBOX_PAN_X -> panXAttr
        JGONodeAttributeKey.IMAGEBOX_PAN_Y -> panYAttr
        else -> super.findAttribute(attrKey)
    }

    override fun createInstanceState() = JGOZoomableImageBoxState(
        panX = panXAttr.value,
        panY = panYAttr.value,
        zoom = zoomAttr.value
    )

    /**
     * State is saved only after all three attributes are set, so it captures the complete
     * transform.
     */
    override fun setTransform(zoom: Float, panX: Float, panY: Float) {
        panXAttr.setValue(panX)
        panYAttr.setValue(panY)
        zoomAttr.setValue(zoom)
        saveInstanceState()
    }

    override fun bindView(view: BackgroundView) {
        super<GridView>.bindView(view)
    }

    override fun restoreInstanceState(state: JGOBoxInstanceState?) {
        // Other state types are ignored and leave stateRestored untouched; a match also saves
        // state again through setTransform.
        if (state is JGOZoomableImageBoxState) {
            setTransform(
                panX = state.panX,
                panY = state.panY,
                zoom = state.zoom
            )
            stateRestored = true
        }
    }
}
