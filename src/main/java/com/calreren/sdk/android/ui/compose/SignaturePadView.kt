package com.calreren.sdk.android.ui.compose

import android.content.Context
import android.view.MotionEvent
import com.github.gcacace.signaturepad.views.SignaturePad

class SignaturePadView(
    context: Context,
    val onPenUp: () -> Unit
) : SignaturePad(context, null) {

    // Notifies the listener when a handled stroke ends with the finger lifted.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The parent handles the event first, and its result is returned unchanged.
        val handled = super.onTouchEvent(event)
        if (handled && event.action == MotionEvent.ACTION_UP && !isEmpty) {
            onPenUp()
        }
        return handled
    }
}
