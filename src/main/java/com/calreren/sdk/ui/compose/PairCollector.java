/*
 * Flow collector that turns each emitted pair of numbers into a smooth scroll on the controller's
 * view model, dividing the second number by the current screen density.
 */
package com.calreren.sdk.ui.compose;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class PairCollector implements FlowCollector {
    public final JGOReplicatorViewState controller;

    public PairCollector(JGOReplicatorViewState lazyReplicatorComposeState) {
        this.controller = lazyReplicatorComposeState;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // If the flow emits anything but a Pair of Numbers, these casts throw ClassCastException.
        Pair pair = (Pair) obj;
        int intValue = ((Number) pair.component1()).intValue();
        int intValue2 = ((Number) pair.component2()).intValue();
        JGOReplicatorViewState controller = this.controller;
        // Density is read again on each emission; for example, pair (3, 300) at density 2.0
        // becomes smoothScrollTo(150f, 3).
        androidx.compose.ui.unit.Density density = controller.getDensity();
        // Only the second component is turned from px into dp; the first reaches setItemOffset
        // unchanged.
        controller.getViewModel().smoothScrollTo(intValue2 / density.getDensity(), intValue);
        return Unit.INSTANCE;
    }
}
