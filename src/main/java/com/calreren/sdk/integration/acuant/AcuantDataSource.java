package com.calreren.sdk.integration.acuant;

/**
 * Supplies an untyped answer object and an untyped fallback object.
 */
public interface AcuantDataSource {
    public Object getAnswer();
    public Object getFallback();
}
