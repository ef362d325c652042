/*
 * Describes a root scene for display: which template and content it shows, its root box,
 * transition, orientation lock and system bar themes, plus a callback for when layout is created.
 * The two theme values are private and reach callers only through ThemeConfig's getters. Equality
 * and hashing cover all eight constructor values.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.params.JGOOrientationType
import com.calreren.sdk.box.params.JGOTransition

class RootSceneViewModel(
    val templateId: JGOSceneId,
    val contentId: JGOContentId?,
    val rootBox: Lifecycle2,
    val transition: JGOTransition?,
    val orientationLock: JGOOrientationType,
    private val statusBarThemeValue: SystemBarTheme,
    private val navigationBarThemeValue: SystemBarTheme,
    val onLayoutCreated: () -> Unit,
) : ThemeConfig() {
    /**
     * Both getters return the constructor values unchanged.
     */
    override fun getStatusBarTheme(): SystemBarTheme = statusBarThemeValue
    override fun getNavigationBarTheme(): SystemBarTheme = navigationBarThemeValue

    override fun hashCode(): Int {
        var result = templateId.hashCode()
        // A null contentId or transition hashes as 0.
        result = 31 * result + (contentId?.hashCode() ?: 0)
        result = 31 * result + rootBox.hashCode()
        result = 31 * result + (transition?.hashCode() ?: 0)
        result = 31 * result + orientationLock.hashCode()
        result = 31 * result + statusBarThemeValue.hashCode()
        result = 31 * result + navigationBarThemeValue.hashCode()
        result = 31 * result + onLayoutCreated.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RootSceneViewModel) return false

        if (templateId != other.templateId) return false
        if (contentId != other.contentId) return false
        if (rootBox != other.rootBox) return false
        if (transition != other.transition) return false
        if (orientationLock != other.orientationLock) return false
        if (statusBarThemeValue != other.statusBarThemeValue) return false
        if (navigationBarThemeValue != other.navigationBarThemeValue) return false
        // Lambdas do not override equals, so two models built with separate lambda instances
        // compare unequal even when every other field matches.
        if (onLayoutCreated != other.onLayoutCreated) return false

        return true
    }

    override fun toString(): String {
        return "JGORootSceneViewModel(" +
            "templateId=$templateId, " +
            "contentId=$contentId, " +
            "rootBox=$rootBox, " +
            "transition=$transition, " +
            "orientationLock=$orientationLock, " +
            "statusBarTheme=$statusBarThemeValue, " +
            "navigationBarTheme=$navigationBarThemeValue, " +
            "onLayoutCreated=$onLayoutCreated" +
            ")"
    }
}
