package com.calreren.sdk.android.ui.compose

import android.content.Context
import android.view.MotionEvent

class SignaturePadView(
    context: Context,
    val onPenUp: () -> Unit
) : x2.a_2(context) {

    // Notifies the listener when a handled stroke ends with the finger lifted.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The parent handles the event first, and its result is returned unchanged.
        val handled = super.onTouchEvent(event)
        if (handled && event.action == MotionEvent.ACTION_UP && !b) {
            onPenUp()
        }
        return handled
    }
}
