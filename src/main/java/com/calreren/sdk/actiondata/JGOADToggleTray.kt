/*
 * Describes a tray action that renders a scene and content pair at one screen edge, and can flip
 * the tray's visibility. The primary constructor takes lambdas, so the scene, content, size and
 * edge are worked out each time execute or toString runs rather than when the action is built. The
 * ActionParams constructor reads these from attributes 0 to 3. The other constructor fixes them
 * and marks the action as a TTL refresh. execute compares the requested pair with the tray's
 * current scene to decide whether to render, re-render with the TTL expired, or skip.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOContentId
import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.ui.JGOTray
import com.calreren.sdk.actiondata.asContentId
import com.calreren.sdk.actiondata.asFloat
import com.calreren.sdk.actiondata.asSceneId
import com.calreren.sdk.actiondata.asString

internal class JGOADToggleTray(
    val sceneId: () -> JGOSceneId?,
    val contentId: () -> JGOContentId?,
    val size: () -> Float,
    val edge: () -> JGOTray.Edge,
    val isTtlRefresh: Boolean,
    val isToggle: Boolean,
) : Action {
    /**
     * Attribute 0 is the edge, 1 the size (200 when it gives no float), 2 the scene and 3 the
     * content. Edge matching is exact and case-sensitive: "end" gives RIGHT, while "Top" or
     * "start" falls through to LEFT.
     */
    constructor(params: ActionParams, isToggle: Boolean) : this(
        sceneId = { params.resolveAttribute(2).asSceneId() },
        contentId = { params.resolveAttribute(3).asContentId() },
        size = { params.resolveAttribute(1).asFloat() ?: 200f },
        edge = {
            val edgeString = params.resolveAttribute(0).asString()
            when (edgeString) {
                "top" -> JGOTray.Edge.TOP
                "bottom" -> JGOTray.Edge.BOTTOM
                "right", "end" -> JGOTray.Edge.RIGHT
                else -> JGOTray.Edge.LEFT
            }
        },
        isTtlRefresh = false,
        isToggle = isToggle
    )

    /**
     * Values are captured once, and this form always yields a TTL refresh that never toggles.
     */
    constructor(edge: JGOTray.Edge, size: Float, sceneId: JGOSceneId?, contentId: JGOContentId?) : this(
        sceneId = { sceneId },
        contentId = { contentId },
        size = { size },
        edge = { edge },
        isTtlRefresh = true,
        isToggle = false
    )

    override suspend fun execute(context: SdkContext) {
        val templateId = sceneId()
        // Without a scene ID nothing is rendered or toggled.
        if (templateId == null) {
            context.logger.warn("JGOADToggleTray", null) { "Missing scene template ID" }
            return
        }

        val contentId = contentId()
        val currentContent = context.tray.scene
        // Both IDs must match, and a null content ID matches a current null content ID. When the
        // tray shows no scene this is false, because templateId is known to be non-null here.
        val isSameScene = currentContent?.templateId == templateId &&
            currentContent?.contentId == contentId
        // A TTL refresh only re-renders the scene already shown, so a late refresh cannot bring
        // back a scene that has since been replaced.
        if (isTtlRefresh) {
            if (isSameScene) {
                context.trayRenderer.render(
                    sceneId = templateId,
                    contentId = contentId,
                    size = size(),
                    edge = edge(),
                    ttlExpired = true
                )
            } else {
                context.logger.verbose("JGOADToggleTray") { "Tray root scene changed, ignoring TTL refresh" }
            }
        } else {
            // An unchanged scene is not rendered again, so a repeated toggle only hides or shows
            // the existing tray.
            if (!isSameScene) {
                context.trayRenderer.render(
                    sceneId = templateId,
                    contentId = contentId,
                    size = size(),
                    edge = edge(),
                    ttlExpired = false
                )
            }
            if (isToggle) {
                // Visibility is read and set on the renderer's tray, not on context.tray.
                val tray = context.trayRenderer.tray
                if (tray.visible.value) {
                    tray.setVisible(false)
                } else {
                    tray.setVisible(true)
                }
            }
        }
    }

    /**
     * Each append calls its lambda, so for the params form this resolves the attributes again.
     */
    override fun toString(): String {
        return buildString {
            append("TRAY>")
            append(",mEdge=")
            append(edge())
            append(",mSize=")
            append(size())
            append(",tId=")
            append(sceneId())
            append(",cId=")
            append(contentId())
        }
    }

    companion object
}
