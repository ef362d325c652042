package com.calreren.sdk.infra;

public interface CornersProvider {
    /**
     * Returns a LocaleSpec, not a Corners value.
     */
    LocaleSpec getCorners();
}
