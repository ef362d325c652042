/*
 * Wraps a player ID string, which may be null, in PropertyValue.StringValue.
 */
package com.calreren.sdk.persistent

private object PlayerIdStringValue : (String?) -> PropertyValue.StringValue {
    override fun invoke(value: String?) = PropertyValue.StringValue(value)
}
