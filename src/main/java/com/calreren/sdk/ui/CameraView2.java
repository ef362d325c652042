package com.calreren.sdk.ui;

public interface CameraView2 extends View2 {
    /**
     * Takes a PushMessage as the preview setting.
     */
    void setPreview(PushMessage filterString);
}
