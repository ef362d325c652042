/*
 * Dismiss listener for dialogs whose waiting coroutine expects an Integer; on dismiss it passes
 * its renderer and continuation to the static JGODialogRenderer.dismissContinuation, which
 * finishes the continuation.
 */
package com.calreren.sdk.android.ui;

import android.content.DialogInterface;

import kotlinx.coroutines.CancellableContinuation;

public final class IntDismissResumer implements DialogInterface.OnDismissListener {
    public final JGODialogRenderer renderer;

    public final CancellableContinuation<Integer> continuation;

    public IntDismissResumer(JGODialogRenderer jGODialogRenderer, CancellableContinuation<Integer> continuation) {
        this.renderer = jGODialogRenderer;
        this.continuation = continuation;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        JGODialogRenderer.dismissContinuation(this.renderer, this.continuation);
    }
}
