/*
 * A View2 taking a BoxContent background, laid out by position, gravity and repeat in one call.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.BoxContent;
import com.calreren.sdk.box.JGOImageBox;
import com.calreren.sdk.box.JGOImageGravity;

public interface ImageView extends View2 {
    void setImageLayout(JGOImageBox.ImagePosition position, JGOImageGravity gravity, JGOImageBox.ImageRepeat repeat);

    void setBackground(BoxContent image);
}
