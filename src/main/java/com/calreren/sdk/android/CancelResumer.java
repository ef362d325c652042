/*
 * Cancel listener that resumes the waiting coroutine with null when the share dialog is cancelled,
 * so the caller gets no ShareActionEntry; each instance wraps one continuation, which may be
 * resumed once.
 */
package com.calreren.sdk.android;

import android.content.DialogInterface;

import kotlin.Result;
import kotlin.coroutines.Continuation;

public final class CancelResumer implements DialogInterface.OnCancelListener {
    public final Continuation<JGOAndroidShareDialog.ShareActionEntry> continuation;

    public CancelResumer(Continuation<JGOAndroidShareDialog.ShareActionEntry> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Continuation<JGOAndroidShareDialog.ShareActionEntry> continuation = this.continuation;
        continuation.resumeWith(null);
    }
}
