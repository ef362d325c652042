/*
 * Wraps a UUID string, which may be null, in PropertyValue.StringValue.
 */
package com.calreren.sdk.persistent

private object UuidStringValue : (String?) -> PropertyValue.StringValue {
    override fun invoke(value: String?) = PropertyValue.StringValue(value)
}
