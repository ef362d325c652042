package com.calreren.sdk.infra;

public interface CornersProvider {
    /**
     * The locale that formatting uses: the "locale" variable, or the default locale.
     */
    JGOLocale getLocale();
}
