/*
 * Returns the first box in the scene tree whose boxId matches, and throws a lookup error when none
 * does.
 */
package com.calreren.sdk.jslite

import com.calreren.sdk.box.JGOScene

class SceneBoxByIdProperty(private val scene: JGOScene) : JsPropertyProvider {
    override fun getProperty(boxId: String): Any? =
        scene.box.tree.firstOrNull {
            it.boxId == boxId
        } ?: throw JGOJsLookupError.EMPTY
}
