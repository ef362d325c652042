/*
 * Shared, stateless click listener that dismisses its dialog for any button; DismissClickListener
 * behaves the same.
 */
package com.calreren.sdk.android.ui;

import android.content.DialogInterface;

public final class DismissButtonListener implements DialogInterface.OnClickListener {
    public static final DismissButtonListener INSTANCE = new DismissButtonListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
