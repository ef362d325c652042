/*
 * Two untyped accessors, answer and fallback, each returning an Object for callers to interpret.
 */
package com.calreren.sdk.integration.zaplox;

public interface ZaploxDataSource {
    public Object answer();
    public Object fallback();
}
