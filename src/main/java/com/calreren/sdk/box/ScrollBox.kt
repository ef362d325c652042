/*
 * Box that scrolls through ScrollableLayout binding; autoScroll true passes the AUTO scroll
 * direction to the base box, false passes NONE.
 */
package com.calreren.sdk.box

import com.calreren.sdk.network.models.JGOAbstractBoxModel
import com.calreren.sdk.ui.PositionedView
import com.calreren.sdk.ui.ScrollableLayout
import com.calreren.sdk.ui.ViewBindable

class ScrollBox(
    params: JGOBox.Parameters<out JGOAbstractBoxModel>,
    autoScroll: Boolean
) : JGOBox(
    params,
    if (autoScroll) JGOScrollDirection.AUTO else JGOScrollDirection.NONE
), ScrollableLayout {
    override fun bindView(view: PositionedView) = super<ScrollableLayout>.bindView(view)
}
