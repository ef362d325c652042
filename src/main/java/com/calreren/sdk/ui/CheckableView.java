/*
 * A View2 whose enabled state, switch style and checked state are set separately.
 */
package com.calreren.sdk.ui;

import com.calreren.sdk.box.SwitchBox;

public interface CheckableView extends View2 {
    void setEnabled(boolean enabled);
    void setMode(SwitchBox.Style switchBox);
    void setChecked(boolean checked);
}
