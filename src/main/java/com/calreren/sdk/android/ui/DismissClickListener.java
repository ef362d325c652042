/*
 * Shared, stateless click listener that dismisses its dialog for any button index, same as
 * DismissButtonListener.
 */
package com.calreren.sdk.android.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
