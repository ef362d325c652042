/*
 * Data holder for a login method, which defaults to "Form".
 */
package com.calreren.sdk.report

public data class Login(
    public val method: String = "Form"
)
