/*
 * Immutable push notification payload: text, target scene, and optional content, keyword and
 * image.
 */
package com.calreren.sdk.box

data class JGOPushMessage(
    val title: String,
    val message: String,
    val sceneId: JGOSceneId,
    val contentId: JGOContentId?,
    val smsKeyword: String?,
    val imageUrl: String?,
) {
    companion object
}
