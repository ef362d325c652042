package com.calreren.sdk.util

import io.ktor.http.Parameters
import io.ktor.http.decodeURLQueryComponent
import io.ktor.http.encodeURLQueryComponent
import io.ktor.util.toMap
import java.nio.charset.Charset

object UrlUtils {
    /**
     * Form url encode a list of [pairs]
     *
     * @param pairs is the list of key value pairs to encode
     *
     * returns encoded url form
     */
    fun formUrlEncode(pairs: List<Pair<String, Any?>>): String {
        // A null value is encoded as the literal text "null".
        return pairs.joinToString("&") { (k, v) ->
            k.encodeURLQueryComponent() +
                "=" +
                v.toString().encodeURLQueryComponent()
        }
    }

    /**
     * Examples: "a/b.tar.gz" gives "gz"; ".bashrc" and "file." give null.
     */
    fun fileExtension(fileName: String?): String? {
        if (fileName.isNullOrBlank()) return null
        // Extract only the filename if the input is a url
        val fileNameWithCheck = fileName.let { if (it.contains("/")) it.substring(it.lastIndexOf("/") + 1) else it }
        // A leading dot does not start an extension
        val dotIndex = fileNameWithCheck.lastIndexOf(".")
        return if (dotIndex > 0)
            fileNameWithCheck.substring(dotIndex + 1).takeIf { it.isNotBlank() }
        else null
    }

    fun extractPath(url: String): String? {
        // Find the position of the last slash
        val startIndex = url.lastIndexOf("/")
        // A slash at index 0 counts as unusable, so "/a" returns null.
        if (startIndex <= 0) return null // No usable slash found

        // Find the position of the question mark (?) or hash (#) for query and fragment
        val endIndex =
            url.indexOf("?")
                .takeIf { it > 0 }
                ?: url.indexOf("#")
                    .takeIf { it > 0 }
                ?: url.length

        return if (startIndex < endIndex) url.substring(startIndex, endIndex) else null
    }

    /**
     * Parses a URL-encoded query string into a map of key-value pairs.
     *
     * This function decodes query parameters, handling percent-encoded characters.
     * Blank keys are filtered out, but empty values are preserved.
     *
     * For duplicate keys, the first occurrence's value is used.
     *
     * Examples:
     * - "key1=value1&key2=value2" → {"key1": "value1", "key2": "value2"}
     * - "key1=&key2=value2" → {"key1": "", "key2": "value2"}
     *
     * @param query The query string to parse (without leading '?')
     * @return A map of decoded key-value pairs
     */
    internal fun parseQuery(query: String?): Map<String, String> {
        // A pair without '=' keeps its key with an empty value.
        if (query == null) return mutableMapOf()
        val defaultEncoding = Charsets.UTF_8
        // At most 1000 pieces are made. The last piece keeps any further '&' undecoded.
        val params = query.split("&", limit = 1000)
            .map { param ->
                // Split on first '=' to handle values that contain '='
                param.substringBefore("=") to param.substringAfter("=", "")
            }
        // Check for charset in the query
        val charset = try {
            Charset.forName(
                params.find { it.first == "_charset_" }?.second ?: defaultEncoding.name()
            )
        } catch (e: IllegalArgumentException) {
            defaultEncoding
        }

        // Parameters keeps every value of a repeated key in order, so first() picks the earliest.
        return Parameters.build {
            params.forEach { (key, value) ->
                append(
                    key.decodeURLQueryComponent(charset = charset),
                    value.decodeURLQueryComponent(charset = charset)
                )
            }
        }
            .toMap()
            .filterKeys { it.isNotBlank() }
            .mapValues { it.value.first() }
            .toMutableMap()
    }
}
