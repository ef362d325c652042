/*
 * Registers three handlers that copy the pager box's page index, transition and loop flag onto the
 * pager view.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOPagerBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.ui.JGOViewBindings.BindingScope
import com.calreren.sdk.util.ValueConversions

object PagerBindings : Function1<BindingScope<JGOPagerBox, PagerView>, Unit> {
    override operator fun invoke(scope: BindingScope<JGOPagerBox, PagerView>) {
        scope.bind(JGONodeAttributeKey.PAGERBOX_CURRENT_PAGE_INDEX) { target, linkedBox ->
            target.setCurrentPage(ValueConversions.toIntOrNull(linkedBox.currentPageIndex.value) ?: -1)
        }
        scope.bind(JGONodeAttributeKey.PAGERBOX_TRANSITION) { target, linkedBox ->
            target.setTransition(linkedBox.transition.value)
        }
        scope.bind(JGONodeAttributeKey.BOX_LOOP) { target, linkedBox ->
            target.setAutoScroll(linkedBox.loop.value)
        }
    }
}
