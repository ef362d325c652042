/*
 * Attaches an autofill node to a modifier chain so the platform can offer to fill a field. On
 * first composition it builds a node from the given types and fill callback, remembers it and
 * registers it in the autofill tree, and later compositions reuse that node. The returned modifier
 * keeps the node's window bounds current on each placement, and it asks for or cancels autofill as
 * focus comes and goes.
 */
package com.calreren.sdk.ui.compose

import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree

@OptIn(ExperimentalComposeUiApi::class)
internal class JGOComposeUtilsKtAutofill1 (
    private val autofillTypes: List<AutofillType>,
    private val onFill: (String) -> Unit,
): Function3<Modifier, Composer, Int, Modifier> {
    /**
     * Invoked with the modifier to extend, the current Composer and an Int that the body does not
     * read.
     */
    @OptIn(ExperimentalComposeUiApi::class, InternalComposeApi::class)
    public override fun invoke(composed: Modifier, composer: Composer, int: Int): Modifier {
        // This start must pair with the endReplaceableGroup below on every path. The key must stay
        // the same across compositions so the remembered node is found again.
        composer.startReplaceableGroup(-608543469)

        val autofill = composer.consume(LocalAutofill)
        val autofillTree = composer.consume(LocalAutofillTree)
        // The node is created and added to the tree once, then remembered across recompositions.
        val autofillNode = composer.rememberedValue().let { remembered ->
            if (remembered === Composer.Empty) {
                AutofillNode(
                    autofillTypes = autofillTypes,
                    onFill = onFill
                ).also {
                    // The node is added to the tree only in this first-composition branch, so it
                    // is registered once. Because the node is kept afterwards, onFill or
                    // autofillTypes values passed to a later instance do not reach it.
                    composer.updateRememberedValue(it)
                    autofillTree += it
                }
            } else {
                remembered as AutofillNode
            }
        }
        // Track the node's bounds in the window and request or cancel autofill on focus changes
        val result = composed.onGloballyPositioned { coordinates ->
            autofillNode.boundingBox = coordinates.boundsInWindow()
        }.onFocusChanged { focusState ->
            autofill?.run {
                // When LocalAutofill yields null, the run block is skipped and focus changes have
                // no effect.
                if (focusState.isFocused) {
                    // The request uses the bounding box last stored by onGloballyPositioned.
                    this.requestAutofillForNode(autofillNode)
                } else {
                    // Losing focus withdraws any pending autofill for this node.
                    this.cancelAutofillForNode(autofillNode)
                }
            }
        }
        // Closes the group before returning, so the Composer's group structure stays balanced.
        composer.endReplaceableGroup()
        return result
    }
}
