/*
 * Builds string-keyed variable identifiers for content, environment and template scopes; equality,
 * hashing and ordering all use the key string alone.
 */
package com.calreren.sdk.box

import com.calreren.sdk.monitor.JGOVariableSource

class VariableKey(val key: String) : Comparable<VariableKey> {
    companion object {
        fun create(
            varName: String,
            source: JGOVariableSource
        ): VariableKey {
            // A blank name throws IllegalArgumentException; the key is name, dot, then the
            // source's string form.
            require(varName.isNotBlank()) { "varName must not be blank" }
            return VariableKey("$varName.$source")
        }

        fun contentKey(
            name: String,
            contentId: JGOContentId
        ): String {
            return "$contentId/$name"
        }

        fun contentVariable(
            varName: String,
            contentId: JGOContentId?
        ): VariableKey {
            // With a content id the name becomes "id/name" before the source suffix; without one
            // the bare name is used and must not be blank.
            val key = contentId?.let { contentKey(varName, it) } ?: varName

            return create(key, JGOVariableSource.CONTENT)
        }

        fun envVariable(varName: String): VariableKey {
            return VariableKey.create(varName, JGOVariableSource.ENV)
        }

        fun templateVariable(
            varName: String,
            templateId: JGOSceneId
        ): VariableKey {
            require(varName.isNotBlank()) { "varName must not be blank" }
            // Template keys put the template id first and carry no source suffix.
            return VariableKey("$templateId.$varName")
        }
    }

    override fun compareTo(other: VariableKey): Int {
        return key.compareTo(other.key)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VariableKey) return false
        return key == other.key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun toString(): String {
        return key.toString()
    }
}
