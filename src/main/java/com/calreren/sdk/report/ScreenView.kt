/*
 * Value-compared pair holding a screen name and a screen class.
 */
package com.calreren.sdk.report

public data class ScreenView(
    public val screenName: String,
    public val screenClass: String
)
