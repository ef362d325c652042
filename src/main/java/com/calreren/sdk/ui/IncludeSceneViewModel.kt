/*
 * Carries the root box, the template id and an optional transition for an included scene. Equality
 * compares all three fields. The hash combines them with a multiplier of 31 and counts a null
 * transition as 0, so equal models always hash equally.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.JGOSceneId
import com.calreren.sdk.box.params.JGOTransition

class IncludeSceneViewModel(
    val rootBox: Lifecycle2,
    val templateId: JGOSceneId,
    val transition: JGOTransition?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IncludeSceneViewModel) return false

    if (rootBox != other.rootBox) return false
    if (templateId != other.templateId) return false
    if (transition != other.transition) return false

    return true
  }

  override fun hashCode(): Int {
    var result = rootBox.hashCode()
    result = 31 * result + templateId.hashCode()
    result = 31 * result + (transition?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String =
      "IncludeSceneViewModel(rootBox=${rootBox}, templateId=$templateId, transition=${transition})"
}
