/*
 * Forwards every property lookup to the wrapped provider and prints as "[object name]", for
 * example "[object Math]".
 */
package com.calreren.sdk.jslite

internal class JsNamedObject(
    private val name: String,
    private val properties: JsPropertyProvider
) : JsPropertyProvider by properties {
    override fun toString(): String = "[object $name]"
}
