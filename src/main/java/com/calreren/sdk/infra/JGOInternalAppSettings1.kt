/*
 * Wraps an internal app settings instance as a callback taking Unit.
 */
package com.calreren.sdk.infra

internal class JGOInternalAppSettings1(private val settings: JGOInternalAppSettings)
    : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
    }
}
