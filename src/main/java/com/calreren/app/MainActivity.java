/*
 * Entry activity that takes all behavior from JGOMainActivity; onCreate only forwards the
 * saved-state bundle.
 */
package com.calreren.app;

import android.os.Bundle;

import com.calreren.sdk.android.ui.JGOMainActivity;

public final class MainActivity extends JGOMainActivity {
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
