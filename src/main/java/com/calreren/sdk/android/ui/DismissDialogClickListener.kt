/*
 * Closes the given dialog on any view click, so its dismiss listeners run.
 */
package com.calreren.sdk.android.ui

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View?) = dialog.dismiss()
}
