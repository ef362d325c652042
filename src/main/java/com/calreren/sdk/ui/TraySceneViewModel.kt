/*
 * Holds a tray scene's root box, width, edge and onLayoutCreated callback, with equality and
 * hashing over all four.
 */
package com.calreren.sdk.ui

class TraySceneViewModel(
    val rootBox: Lifecycle2,
    val width: Float,
    val edge: JGOTray.Edge,
    val onLayoutCreated: () -> Unit
) {
  override fun hashCode(): Int {
    var result = rootBox.hashCode()
    result = 31 * result + width.hashCode()
    result = 31 * result + edge.hashCode()
    result = 31 * result + onLayoutCreated.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TraySceneViewModel) return false

    if (rootBox != other.rootBox) return false
    // Float.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
    // Float.hashCode.
    if (width.compareTo(other.width) != 0) return false
    if (edge != other.edge) return false
    // Lambdas compare by identity, so two models with separately created callbacks are never
    // equal.
    if (onLayoutCreated != other.onLayoutCreated) return false

    return true
  }

  override fun toString(): String =
      "TraySceneViewModel(rootBox=${rootBox}, width=$width, edge=${edge}, onLayoutCreated=$onLayoutCreated)"
}
