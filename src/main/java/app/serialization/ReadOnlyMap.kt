/*
 * Exposes the wrapped string-keyed map only through the read-only Map interface, by delegation.
 */
package app.serialization

class ReadOnlyMap(private val map: Map<String, Any?>) : Map<String, Any?> by map
