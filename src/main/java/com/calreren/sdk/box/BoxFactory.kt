/*
 * Builds the right box subclass for a model by switching on its type, then restores saved instance
 * state for the kinds that keep it. The main createBox wraps everything in one Parameters object
 * and casts it to each constructor's model type. It then creates the box, runs onLayoutChanged,
 * and looks up saved state in the root scene. The short overload forwards to it with no replicant
 * spec.
 */
package com.calreren.sdk.box

import com.calreren.sdk.infra.instanceStateKey
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.box.params.JGOBoxType.*
import com.calreren.sdk.network.models.JGOImageBoxModel
import com.calreren.sdk.ui.Scrollable
import com.calreren.sdk.util.ValueConversions

object BoxFactory {
    @Suppress("ComplexMethod") // it's just a big switch
    fun createBox(
        parentBox: JGOBox?,
        parent: JGOSizeResolver,
        replicantSpec: JGOReplicantSpec?,
        scene: JGOScene,
        spec: JGOAbstractBoxModel
    ): JGOBox {
        // The parentBox argument is stored as prevSibling.
        val parameters = JGOBox.Parameters(
            prevSibling = parentBox,
            parent = parent,
            replicantSpec = replicantSpec,
            scene = scene,
            spec = spec
        )
        // Each box class takes the parameters typed with its own model class.
        @Suppress("UNCHECKED_CAST")
        fun <T : JGOAbstractBoxModel> typed() = parameters as JGOBox.Parameters<T>
        // Used as an expression, this when must cover every box type, so a new type fails to
        // compile until it gets a case here. Paired types such as BOX and NON_SCROLLING_BOX differ
        // only in the Boolean passed.
        val box = when (spec.type) {
            BOX -> ScrollBox(typed(), true)
            NON_SCROLLING_BOX -> ScrollBox(typed(), false)
            INCLUDE -> JGOIncludeBox(typed())
            ANNULUS -> AnnulusBox(typed())
            GRADIENT -> JGOGradientBox(typed())
            RADIAL_GRADIENT -> RadialGradientBox(typed())
            HIDDENFIELD -> JGOFormFieldBox(typed())
            IMAGE -> {
                // The cast throws if an IMAGE model is not a JGOImageBoxModel. A truthy zoomable
                // value picks ZoomableImageBox, and anything else picks ImageBoxNode.
                val sourceModel = (spec as JGOImageBoxModel).zoomable
                if (ValueConversions.isTruthy(sourceModel?.value))
                    ZoomableImageBox(typed())
                else
                    ImageBoxNode(typed())
            }
            PULL -> JGOPullToRefreshBox(typed())
            REPLICATOR -> JGOReplicatorBox(typed(), true)
            NON_SCROLLING_REPLICATOR -> JGOReplicatorBox(typed(), false)
            SHAKE -> JGOShakeBox(typed())
            HW_BTN -> JGOButtonBox(typed())
            SUBMITBUTTON -> FormSubmitBox(typed())
            SWIPE -> JGOSwipeBox(typed())
            TEXT -> JGOTextBox(typed())
            TEXTAREA -> SecureTextFieldBox(typed())
            TEXTFIELD -> TextFieldBox(typed())
            TIMER -> JGOTimerBox(typed())
            WEBVIEW -> JGOWebviewBox(typed())
            PDF -> JGOPDFBox(typed())
            FLEX -> JGOFlexBox(typed(), true)
            NON_SCROLLING_FLEX -> JGOFlexBox(typed(), false)
            VIDEO -> VideoBox(typed())
            PAGER -> JGOPagerBox(typed())
            BARCODE -> BarcodeBox(typed())
            SLIDER -> JGOSliderBox(typed())
            SWITCH -> SwitchBox(typed())
            LOADING -> LoadingBox(typed())
            SIGNATURE -> SignatureBox(typed())
        }
        box.onLayoutChanged()
        // Boxes of these kinds get back any instance state saved for them in the scene
        if (box is Scrollable || box is FormFieldBox || box is ZoomableImageBox || box is VideoBox) {
            val stateKey = box.params.scene.instanceStateKey(box.boxId)
            // A null key skips the lookup; saved states are read from the root scene's map, not
            // from the box's own scene.
            val instanceState = stateKey?.let { scene.rootScene.instanceStates[it] }
            instanceState?.let {
                box.restoreInstanceState(it)
            }
        }

        return box

    }

    /**
     * Same as the main createBox with no replicant spec; note the different parameter order.
     */
    fun createBox(
        scene: JGOScene,
        parent: JGOSizeResolver,
        spec: JGOAbstractBoxModel,
        parentBox: JGOBox? = null
    ): JGOBox = createBox(parentBox, parent, null, scene, spec)
}
