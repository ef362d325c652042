/*
 * Hides the view whenever the box is not visible under the empty expression context.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.parsers.JGOExpressionContext

internal val HiddenBinding: View2.(JGOBox) -> Unit = { linkedBox ->
    setHidden(!linkedBox.isVisible(JGOExpressionContext.EMPTY))
}
