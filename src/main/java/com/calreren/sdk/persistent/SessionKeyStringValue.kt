/*
 * Wraps a session key string, which may be null, in PropertyValue.StringValue.
 */
package com.calreren.sdk.persistent

private object SessionKeyStringValue : (String?) -> PropertyValue.StringValue {
    override fun invoke(value: String?) = PropertyValue.StringValue(value)
}
