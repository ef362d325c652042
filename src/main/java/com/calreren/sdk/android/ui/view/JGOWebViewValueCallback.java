package com.calreren.sdk.android.ui.view;

import android.webkit.ValueCallback;

/**
 * The cast below throws ClassCastException when the received value is not a String.
 */
public final class JGOWebViewValueCallback implements ValueCallback {
    @Override public final void onReceiveValue(Object it) {
        // The script result is not used
        String result = (String) it;
    }
}
