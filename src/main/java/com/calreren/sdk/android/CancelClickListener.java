/*
 * Shared, stateless click listener that cancels the dialog it is attached to, whatever button
 * index is passed.
 */
package com.calreren.sdk.android;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
