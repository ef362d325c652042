/*
 * Lists share action entries using the platform's simple dialog item layout. ArrayAdapter shows
 * each row's text from the entry's toString.
 */
package com.calreren.sdk.android

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.calreren.sdk.android.ui.JGOMainActivity

internal class ShareDialogAdapter(
    activity: JGOMainActivity,
    entryList: List<JGOAndroidShareDialog.ShareActionEntry>
) : ArrayAdapter<JGOAndroidShareDialog.ShareActionEntry>(
    activity,
    android.R.layout.select_dialog_item,
    android.R.id.text1,
    entryList
) {
    /**
     * The row comes from ArrayAdapter, recycled or new. Each bind then sets its text view's
     * compound drawable padding to 10 dp in pixels for the parent's display.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        view.findViewById<TextView>(android.R.id.text1)!!.compoundDrawablePadding =
            JGOAndroidDisplay.dpToPixels(10, parent.context)
        return view
    }
}
