/*
 * Single-method callback that receives one string value and returns nothing.
 */
package com.calreren.sdk.inspector;

public interface StringCallback {
    public void accept(String value);
}
