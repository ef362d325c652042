/*
 * Holds the parts of a URI and keeps the query only as a map parsed once at construction;
 * instances are compared and hashed by those four values.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.util.UrlUtils

/**
 * Scheme, host, parsed query parameters and fragment of a URI.
 */
class JGOUri(
    val scheme: String? = null,
    val host: String? = null,
    queryString: String? = null,
    val fragment: String? = null,
) {
    /**
     * The raw query string is not kept, so two URIs whose query text parses to equal maps are
     * equal, since Map equality ignores entry order.
     */
    val query: Map<String, String> = UrlUtils.parseQuery(queryString)

    override fun toString(): String = buildString {
        append("JGOUri(scheme=")
        append(scheme)
        append(", host=")
        append(host)
        append(", query=")
        append(query)
        append(", fragment=")
        append(fragment)
        append(')')
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is JGOUri) return false

        if (scheme != other.scheme) return false
        if (host != other.host) return false
        if (query != other.query) return false
        if (fragment != other.fragment) return false

        return true
    }

    /**
     * Null parts hash as 0, which keeps hashing consistent with equals.
     */
    override fun hashCode(): Int {
        var result = scheme?.hashCode() ?: 0
        result = 31 * result + (host?.hashCode() ?: 0)
        result = 31 * result + query.hashCode()
        result = 31 * result + (fragment?.hashCode() ?: 0)
        return result
    }
}
