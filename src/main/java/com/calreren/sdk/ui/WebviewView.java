/*
 * A View2 that loads a JGOWebviewBox.Destination.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.JGOWebviewBox;

public interface WebviewView extends View2 {
    void loadDestination(JGOWebviewBox.Destination destination);

}
