/*
 * Click listener for the share dialog that resumes the waiting coroutine with the entry the user
 * picked, using the click index to select from the dialog's shareActionList, so that list's order
 * must match the shown items.
 */
package com.calreren.sdk.android;

import android.content.DialogInterface;

import kotlin.Result;
import kotlin.coroutines.Continuation;

public final class ShareDialogClickListener implements DialogInterface.OnClickListener {
    public final JGOAndroidShareDialog dialog;

    public final Continuation<JGOAndroidShareDialog.ShareActionEntry> continuation;

    public ShareDialogClickListener(JGOAndroidShareDialog jGOAndroidShareDialog, Continuation<JGOAndroidShareDialog.ShareActionEntry> continuation) {
        this.continuation = continuation;
        this.dialog = jGOAndroidShareDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Continuation<JGOAndroidShareDialog.ShareActionEntry> continuation = this.continuation;
        // An index outside shareActionList makes get throw before the resume, leaving the
        // coroutine suspended.
        continuation.resumeWith(this.dialog.shareActionList.get(which));
    }
}
