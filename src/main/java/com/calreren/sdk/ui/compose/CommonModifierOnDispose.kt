/*
 * Tells the shared state's view model the element is hidden, when invoked.
 */
package com.calreren.sdk.ui.compose

internal class CommonModifierOnDispose (
    private val thisCommonModifier: BaseComposeState<*>):Function0<Unit> {
    public override fun invoke() {
        thisCommonModifier.viewModel.onHide()
    }
}
