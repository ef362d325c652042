package com.calreren.sdk.android.ui;

import android.content.DialogInterface;

import kotlinx.coroutines.j_2;
import kotlinx.coroutines.k_2;

public final class IntDismissResumer implements DialogInterface.OnDismissListener {
    public final JGODialogRenderer renderer;

    public final j_2<Integer> continuation;

    public IntDismissResumer(JGODialogRenderer jGODialogRenderer, k_2 continuation) {
        this.renderer = jGODialogRenderer;
        this.continuation = continuation;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Same dismissal path as the date-time variant, but the waiting continuation expects an
        // Integer.
        JGODialogRenderer.dismissContinuation(this.renderer, this.continuation);
    }
}
