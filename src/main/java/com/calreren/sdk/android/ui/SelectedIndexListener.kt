/*
 * Stores the tapped list item's index in a shared IntRef, where a later reader of the same IntRef
 * can pick it up.
 */
package com.calreren.sdk.android.ui

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class SelectedIndexListener(val selectedIndex: Ref.IntRef) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        selectedIndex.element = which
    }
}
