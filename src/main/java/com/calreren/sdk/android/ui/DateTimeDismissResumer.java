/*
 * Dismiss listener for the date-time dialog that hands its renderer and continuation to the static
 * JGODialogRenderer.dismissContinuation, which does all the work; IntDismissResumer does the same
 * for integer results.
 */
package com.calreren.sdk.android.ui;

import android.content.DialogInterface;

import com.calreren.sdk.util.JgoDateTime;

import kotlinx.coroutines.CancellableContinuation;

public final class DateTimeDismissResumer implements DialogInterface.OnDismissListener {
    public final JGODialogRenderer renderer;

    public final CancellableContinuation<JgoDateTime> continuation;

    public DateTimeDismissResumer(JGODialogRenderer jGODialogRenderer, CancellableContinuation<JgoDateTime> continuation) {
        this.renderer = jGODialogRenderer;
        this.continuation = continuation;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        JGODialogRenderer.dismissContinuation(this.renderer, this.continuation);
    }
}
