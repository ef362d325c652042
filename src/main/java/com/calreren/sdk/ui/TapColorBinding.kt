package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.parsers.JGOExpressionContext
import com.calreren.sdk.util.DefaultColors

/**
 * The colour is evaluated with the empty expression context. If it yields null,
 * DefaultColors.WHITE is used.
 */
internal val TapColorBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    setOnTap(
        linkedBox.commonStyle.resolveBgColor(JGOExpressionContext.EMPTY)
            ?: DefaultColors.WHITE
    )
}
