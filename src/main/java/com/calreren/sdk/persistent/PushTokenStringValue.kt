/*
 * Wraps a push token string, which may be null, in PropertyValue.StringValue.
 */
package com.calreren.sdk.persistent

private object PushTokenStringValue : (String?) -> PropertyValue.StringValue {
    override fun invoke(value: String?) = PropertyValue.StringValue(value)
}
