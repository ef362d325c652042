/*
 * Looks up a property value by name and returns it as an untyped Object.
 */
package com.calreren.sdk.jslite;

public interface JsPropertyProvider {
    Object getProperty(String name);
}
