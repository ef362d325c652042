package com.calreren.sdk.box

import com.calreren.sdk.infra.instanceStateKey
import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.network.models.JGOBoxType.*
import com.calreren.sdk.network.models.JGOImageBoxModel
import com.calreren.sdk.ui.Scrollable
import com.calreren.sdk.util.ValueConversions

/**
 * Creates the box class that matches a model's type, then gives it back any instance state saved
 * in its scene.
 */
object BoxFactory {
    @Suppress("ComplexMethod") // it's just a big switch
    fun createBox(
        parentBox: JGOBox?,
        parent: JGOSizeResolver,
        replicantSpec: JGOReplicantSpec?,
        scene: JGOScene,
        spec: JGOAbstractBoxModel
    ): JGOBox {
        // Every box type gets the same parameters; only the class chosen below differs.
        val parameters = JGOBox.Parameters(
            parent = parentBox,
            parentNode = parent,
            replicantSpec = replicantSpec,
            scene = scene,
            spec = spec
        )
        // Because this when is used as a value and has no else branch, a new box type will not
        // compile until it is mapped here.
        val box = when (spec.type) {
            BOX -> ScrollBox(parameters, supportsScrolling = true)
            NON_SCROLLING_BOX -> ScrollBox(parameters, supportsScrolling = false)
            INCLUDE -> JGOIncludeBox(parameters)
            ANNULUS -> AnnulusBox(parameters)
            GRADIENT -> JGOGradientBox(parameters)
            RADIAL_GRADIENT -> RadialGradientBox(parameters)
            HIDDENFIELD -> JGOFormFieldBox(parameters)
            IMAGE -> {
                // The cast throws if an IMAGE spec is not a JGOImageBoxModel. A missing or falsy
                // zoomable value gives a plain image box.
                val sourceModel = (spec as JGOImageBoxModel).zoomable
                if (ValueConversions.isTruthy(sourceModel?.value))
                    ZoomableImageBox(parameters)
                else
                    ImageBoxNode(parameters)
            }
            PULL -> JGOPullToRefreshBox(parameters)
            REPLICATOR -> JGOReplicatorBox(parameters, supportsScrolling = true)
            NON_SCROLLING_REPLICATOR -> JGOReplicatorBox(parameters, supportsScrolling = false)
            SHAKE -> JGOShakeBox(parameters)
            HW_BTN -> JGOButtonBox(parameters)
            SUBMITBUTTON -> FormSubmitBox(parameters)
            SWIPE -> JGOSwipeBox(parameters)
            TEXT -> JGOTextBox(parameters)
            TEXTAREA -> SecureTextFieldBox(parameters)
            TEXTFIELD -> TextFieldBox(parameters)
            TIMER -> JGOTimerBox(parameters)
            WEBVIEW -> JGOWebviewBox(parameters)
            PDF -> JGOPDFBox(parameters)
            FLEX -> JGOFlexBox(parameters, supportsScrolling = true)
            NON_SCROLLING_FLEX -> JGOFlexBox(parameters, supportsScrolling = false)
            VIDEO -> VideoBox(parameters)
            PAGER -> JGOPagerBox(parameters)
            BARCODE -> BarcodeBox(parameters)
            SLIDER -> JGOSliderBox(parameters)
            SWITCH -> SwitchBox(parameters)
            LOADING -> LoadingBox(parameters)
            SIGNATURE -> SignatureBox(parameters)
        }
        // Layout is updated before any saved state is restored.
        box.onLayoutChanged()
        // Boxes of these kinds get back any instance state saved for them in the scene
        if (box is Scrollable || box is FormFieldBox || box is ZoomableImageBox || box is VideoBox) {
            // No restore happens when there is no key for the box or no state saved under that
            // key.
            val stateKey = instanceStateKey(box.params.scene, box.id)
            val instanceState = stateKey?.let { scene.rootScene.instanceStates[it] }
            instanceState?.let {
                box.restoreInstanceState(it)
            }
        }

        return box

    }

    /**
     * Overload for boxes without a replicant spec. parentBox defaults to null when there is no
     * parent box.
     */
    fun createBox(
        scene: JGOScene,
        parent: JGOSizeResolver,
        spec: JGOAbstractBoxModel,
        parentBox: JGOBox? = null
    ): JGOBox = createBox(parentBox, parent, null, scene, spec)
}
