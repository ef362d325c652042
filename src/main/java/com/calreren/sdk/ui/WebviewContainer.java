/*
 * Binds a WebviewView, maps a URL to a navigation result, takes integer progress and reads URL
 * parameters.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOWebviewBox;

public interface WebviewContainer extends Lifecycle2, ViewBindable<WebviewView> {
    JGOWebviewBox.NavigationResult getWebview(String url);

    void setProgress(int progress);


    String getUrlParam(String searchParam);

}
