package com.calreren.sdk.jslite

import com.calreren.sdk.box.JGOScene

/**
 * Resolves properties by looking them up as variables of the scene.
 */
class SceneBoxProperty(private val scene: JGOScene): JsPropertyProvider {
    /**
     * A variable that resolves to null raises the lookup error, so scripts cannot tell a null
     * variable from an undefined one.
     */
    override fun getProperty(token: String): Any? =
        scene.getVariable(token) ?: throw JGOJsLookupError.EMPTY
}
