/*
 * Builds the tables that map attribute keys to view-update handlers: one common set for every box
 * and one set per box type. Each Bindings runs its registration block once at construction against
 * a KeyedApplierCollector holding its attributeHandlers map, so both tables are built on the
 * object's first use. applyBoxAttributes looks up each changed key in both maps and calls the
 * matching handlers with the view and the box. Handler blocks register through the BindingScope
 * interface.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.ui.BarcodeBindingBlock as BarcodeBindings
import com.calreren.sdk.ui.CommonBindingsBlock as CommonBindings
import com.calreren.sdk.ui.EmptyBindingsBlock as BoxBindings
import com.calreren.sdk.ui.FormSubmitBindings as SubmitButtonBindings
import com.calreren.sdk.ui.FormTextBindings as TextFieldBindings
import com.calreren.sdk.ui.ImageBoxBinding as ImageBindings
import com.calreren.sdk.ui.IncludeBoxBinding as IncludeBindings
import com.calreren.sdk.ui.JGOViewBindingsBindingsMap1_5 as VideoBindings
import com.calreren.sdk.ui.JGOViewBindingsBindingsMap1_6 as TextBindings
import com.calreren.sdk.ui.JGOViewBindingsBindingsMap1_7 as GradientBindings
import com.calreren.sdk.ui.JGOViewBindingsBindingsMap1_8 as RadialGradientBindings
import com.calreren.sdk.ui.JGOViewBindingsBindingsMap1_9 as AnnulusBindings
import com.calreren.sdk.ui.LoadingBindingBlock as LoadingBindings
import com.calreren.sdk.ui.PdfBindingsBlock as PdfBindings
import com.calreren.sdk.ui.ReplicatorBoxBinding as ReplicatorBindings
import com.calreren.sdk.ui.SignatureBindingBlock as SignatureBindings
import com.calreren.sdk.ui.SliderBindingBlock as SliderBindings
import com.calreren.sdk.ui.SwitchBindingBlock as SwitchBindings
import com.calreren.sdk.ui.WebviewBindingsBlock as WebViewBindings

object JGOViewBindings {
    /**
     * Declared before bindingsByType, so it is built first; its handlers run for every box type,
     * including types mapped to null below.
     */
    val common: Bindings<JGOBox, View2> = Bindings(CommonBindings)

    /**
     * Holds an entry for every JGOBoxType value. The when is an expression, so it must cover every
     * enum constant, and a new box type won't compile until it gets a branch here. Each result is
     * cast unchecked to a single value type, so a handler with mismatched types fails only when it
     * runs.
     */
    val bindingsByType: Map<JGOBoxType, Bindings<JGOBox, View2>?> =
        JGOBoxType.values().associate { boxType ->
            @Suppress("UNCHECKED_CAST")
            boxType to (when (boxType) {
                JGOBoxType.BOX,
                JGOBoxType.FLEX,
                JGOBoxType.NON_SCROLLING_BOX,
                JGOBoxType.NON_SCROLLING_FLEX,
                -> Bindings(BoxBindings)

                JGOBoxType.IMAGE -> Bindings(ImageBindings)
                JGOBoxType.VIDEO -> Bindings(VideoBindings)
                JGOBoxType.TEXT -> Bindings(TextBindings)
                JGOBoxType.TEXTFIELD,
                JGOBoxType.TEXTAREA,
                -> Bindings(TextFieldBindings)

                JGOBoxType.PAGER -> Bindings(PagerBindings)
                JGOBoxType.BARCODE -> Bindings(BarcodeBindings)
                JGOBoxType.SLIDER -> Bindings(SliderBindings)
                JGOBoxType.SWITCH -> Bindings(SwitchBindings)
                JGOBoxType.LOADING -> Bindings(LoadingBindings)
                JGOBoxType.REPLICATOR,
                JGOBoxType.NON_SCROLLING_REPLICATOR,
                -> Bindings(ReplicatorBindings)
                JGOBoxType.GRADIENT -> Bindings(GradientBindings)
                JGOBoxType.RADIAL_GRADIENT -> Bindings(RadialGradientBindings)
                JGOBoxType.ANNULUS -> Bindings(AnnulusBindings)
                JGOBoxType.WEBVIEW -> Bindings(WebViewBindings)
                JGOBoxType.PDF -> Bindings(PdfBindings)
                JGOBoxType.SIGNATURE -> Bindings(SignatureBindings)
                JGOBoxType.SUBMITBUTTON -> Bindings(SubmitButtonBindings)
                JGOBoxType.INCLUDE -> Bindings(IncludeBindings)

                // These types have no type-specific handlers, so applyBoxAttributes runs only the
                // common ones for them.
                JGOBoxType.HIDDENFIELD,
                JGOBoxType.HW_BTN,
                JGOBoxType.PULL,
                JGOBoxType.SHAKE,
                JGOBoxType.SWIPE,
                JGOBoxType.TIMER,
                -> null
            } as Bindings<JGOBox, View2>?)
        }

    /** The bindings every box runs, typed for the caller's box and view. */
    @Suppress("UNCHECKED_CAST")
    fun <BoxT : JGOBox, ViewT : View2> bindings(): Bindings<BoxT, ViewT> = common as Bindings<BoxT, ViewT>

    internal fun applyBoxAttributes(
        box: JGOBox,
        view: View2,
        attributes: Set<JGONodeAttributeKey>,
    ) {
        // For each key, common handlers run before type-specific ones. For attributes {A, B} the
        // order is common[A], type[A], common[B], type[B], following the set's iteration order. A
        // key with no handlers gives an empty set through orEmpty, and an empty attribute set does
        // nothing.
        for (key in attributes) {
            common.attributeHandlers[key].orEmpty().forEach { handler ->
                handler(view, box)
            }
            bindingsByType[box.boxType]?.let { bindings ->
                bindings.attributeHandlers[key].orEmpty().forEach { handler ->
                    handler(view, box)
                }
            }
        }
    }

    /**
     * Handlers are stored in a set per key, so an equal handler added twice under one key is held
     * once.
     */
    class Bindings<BoxT : JGOBox, ViewT : View2>(
        val fn: BindingScope<BoxT, ViewT>.() -> Unit,
    ) {
        val attributeHandlers: MutableMap<JGONodeAttributeKey, MutableSet<Applier<ViewT, BoxT>>> =
            mutableMapOf()

        init {
            // Runs the block once at construction, before any caller can read attributeHandlers.
            KeyedApplierCollector(attributeHandlers).fn()
        }

        /** Runs the registrations against [scope], e.g. to apply every handler once on bind. */
        fun configure(scope: BindingScope<BoxT, ViewT>) = scope.fn()
    }

    /**
     * Each bind call names one or more attribute keys and the handler to run for them.
     */
    interface BindingScope<BoxT : JGOBox, ViewT : View2> {
        /**
         * The positional overload below casts its arguments and forwards them here: an empty
         * argument list throws from last(), and any element other than a key before the handler
         * fails its cast.
         */
        fun bind(
            vararg attrKeys: JGONodeAttributeKey,
            block: (ViewT, BoxT) -> Unit,
        )

        /** The same registration with the keys first and the handler last, all positional. */
        @Suppress("UNCHECKED_CAST")
        fun bind(vararg keysThenBlock: Any) = bind(
            *keysThenBlock.dropLast(1).map { it as JGONodeAttributeKey }.toTypedArray(),
            block = keysThenBlock.last() as (ViewT, BoxT) -> Unit,
        )
    }
}
