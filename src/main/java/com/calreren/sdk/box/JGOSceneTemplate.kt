/*
 * Builds an immutable scene template from a network JGOSceneModel. It copies the model's fields
 * into properties and converts its ttl from seconds into a Duration. The scene ID comes from the
 * model when createOrNull accepts it, otherwise from the fallback argument, and construction
 * throws when neither is available. Equality and hashing cover every copied property plus
 * fetchTime and propertyCode, so the same scene fetched at two different times compares unequal.
 */
package com.calreren.sdk.box

import com.calreren.sdk.network.models.JGOSceneModel
import property.PropertyCode
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class JGOSceneTemplate(
    spec: JGOSceneModel,
    fallback: JGOSceneId?,
    val fetchTime: Long,
    val propertyCode: PropertyCode,
) {
    enum class Validity {
        VALID, TTL_EXPIRED, INVALIDATED
    }

    val sceneId = JGOSceneId.createOrNull(spec.id) ?: fallback ?: throw IllegalArgumentException("Scene missing ID")
    val name = spec.name
    /**
     * The raw ttl is read as seconds, so a value of 300 becomes a five-minute Duration.
     */
    val ttl = spec.ttl.toDuration(DurationUnit.SECONDS)
    val rootBox = spec.box
    val orientationLock = spec.orientation
    val statusBarTheme = spec.statusBarTheme
    val navigationBarTheme = spec.navigationBarTheme
    val variables = spec.vars

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JGOSceneTemplate) return false
        if (sceneId != other.sceneId) return false
        if (name != other.name) return false
        if (ttl != other.ttl) return false
        if (rootBox != other.rootBox) return false
        if (orientationLock != other.orientationLock) return false
        if (statusBarTheme != other.statusBarTheme) return false
        if (navigationBarTheme != other.navigationBarTheme) return false
        if (variables != other.variables) return false
        if (fetchTime != other.fetchTime) return false
        if (propertyCode != other.propertyCode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = sceneId.hashCode()
        // name and the two bar themes may be null and then contribute 0, matching the null-safe
        // comparisons in equals.
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + ttl.hashCode()
        result = 31 * result + rootBox.hashCode()
        result = 31 * result + orientationLock.hashCode()
        result = 31 * result + (statusBarTheme?.hashCode() ?: 0)
        result = 31 * result + (navigationBarTheme?.hashCode() ?: 0)
        result = 31 * result + variables.hashCode()
        result = 31 * result + fetchTime.hashCode()
        result = 31 * result + propertyCode.hashCode()
        return result
    }

    override fun toString(): String {
        return "JGOSceneTemplate(id=$sceneId, name=$name, ttl=$ttl, rootBox=$rootBox, orientationLock=$orientationLock, statusBarTheme=$statusBarTheme, navigationBarTheme=$navigationBarTheme, variables=$variables, fetchTime=$fetchTime, propertyCode=$propertyCode)"
    }

    companion object IdChecker {
        /**
         * Rejects null and any ID whose value is the string "-1"; every other ID passes.
         */
        fun isValidId(id: JGOSceneId?): Boolean {
            return id != null && id.value != "-1"
        }
    }
}
